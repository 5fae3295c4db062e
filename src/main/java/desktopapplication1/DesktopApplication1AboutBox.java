/*
 * Builds the modal "about" dialog. initComponents creates the labels, fills them from the
 * framework's resource map for this class, binds the close button to the closeAboutBox action and
 * lays everything out with GroupLayout. The constructor then passes the texts of detailLabel1,
 * detailLabel2 and closeButton through Dico.traduire. This must come after initComponents, because
 * the translation reads the texts the resources have just set. Closing through the button only
 * hides the dialog.
 */
package desktopapplication1;

import java.awt.Frame;

import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.LayoutStyle;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * The application's about box.
 */
public class DesktopApplication1AboutBox extends JDialog {

    public DesktopApplication1AboutBox(Frame parent) {
        super(parent);
        initComponents();
        // Makes Enter press the close button.
        getRootPane().setDefaultButton(closeButton);

        // Only these three texts are translated; detailLabel3 and the other labels keep their
        // resource texts.
        detailLabel1.setText(Dico.traduire(detailLabel1.getText(), "tradDirect"));
        detailLabel2.setText(Dico.traduire(detailLabel2.getText(), "tradDirect"));
        closeButton.setText(Dico.traduire(closeButton.getText(), "tradDirect"));

    }

    @Action
    public void closeAboutBox() {
        setVisible(false);
    }

    /**
     * Builds the dialog's components and layout.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Only closeButton and the three detail labels are fields, because the constructor uses
        // them after this method. The other labels are locals reached only through the layout.
        closeButton = new javax.swing.JButton();
        javax.swing.JLabel appTitleLabel = new javax.swing.JLabel();
        javax.swing.JLabel versionLabel = new javax.swing.JLabel();
        javax.swing.JLabel appVersionLabel = new javax.swing.JLabel();
        javax.swing.JLabel vendorLabel = new javax.swing.JLabel();
        javax.swing.JLabel appVendorLabel = new javax.swing.JLabel();
        javax.swing.JLabel homepageLabel = new javax.swing.JLabel();
        javax.swing.JLabel appHomepageLabel = new javax.swing.JLabel();
        javax.swing.JLabel appDescLabel = new javax.swing.JLabel();
        javax.swing.JLabel imageLabel = new javax.swing.JLabel();
        javax.swing.JLabel homepageLabel1 = new javax.swing.JLabel();
        javax.swing.JLabel appHomepageLabel1 = new javax.swing.JLabel();
        detailLabel1 = new javax.swing.JLabel();
        javax.swing.JLabel homepageLabel2 = new javax.swing.JLabel();
        javax.swing.JLabel appHomepageLabel2 = new javax.swing.JLabel();
        javax.swing.JLabel appHomepageLabel3 = new javax.swing.JLabel();
        detailLabel2 = new javax.swing.JLabel();
        javax.swing.JLabel homepageLabel3 = new javax.swing.JLabel();
        detailLabel3 = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Resource keys such as "title" or "Application.version" are looked up in the resource map
        // of this class.
        ResourceMap resourceMap = Application.getInstance(DesktopApplication1.class).getContext().getResourceMap(DesktopApplication1AboutBox.class);
        setTitle(resourceMap.getString("title")); // NOI18N
        // While the dialog is visible, input to other windows is blocked.
        setModal(true);
        setName("aboutBox"); // NOI18N
        setResizable(false);

        ActionMap actionMap = Application.getInstance(DesktopApplication1.class).getContext().getActionMap(DesktopApplication1AboutBox.class, this);
        // setAction replaces the button's text with the action's name, so the resource text has to
        // be set after it to take effect.
        closeButton.setAction(actionMap.get("closeAboutBox")); // NOI18N
        closeButton.setText(resourceMap.getString("closeButton.text")); // NOI18N

        // Keeps any existing style, adds bold and enlarges the size by 4 points, so a 12-point
        // font becomes 16-point bold.
        appTitleLabel.setFont(appTitleLabel.getFont().deriveFont(appTitleLabel.getFont().getStyle() | java.awt.Font.BOLD, appTitleLabel.getFont().getSize()+4));
        appTitleLabel.setText(resourceMap.getString("Application.title")); // NOI18N

        versionLabel.setFont(versionLabel.getFont().deriveFont(versionLabel.getFont().getStyle() | java.awt.Font.BOLD));

        // These two labels take their fonts from resources instead of deriving them from their
        // defaults.
        appVersionLabel.setFont(resourceMap.getFont("appVersionLabel.font")); // NOI18N
        appVersionLabel.setText(resourceMap.getString("Application.version")); // NOI18N

        vendorLabel.setFont(vendorLabel.getFont().deriveFont(vendorLabel.getFont().getStyle() | java.awt.Font.BOLD));
        vendorLabel.setText(resourceMap.getString("vendorLabel.text")); // NOI18N

        appVendorLabel.setText(resourceMap.getString("Application.vendor")); // NOI18N

        homepageLabel.setFont(homepageLabel.getFont().deriveFont(homepageLabel.getFont().getStyle() | java.awt.Font.BOLD));
        homepageLabel.setText(resourceMap.getString("homepageLabel.text")); // NOI18N

        appHomepageLabel.setText(resourceMap.getString("Application.homepage")); // NOI18N

        appDescLabel.setFont(resourceMap.getFont("appDescLabel.font")); // NOI18N
        appDescLabel.setText(resourceMap.getString("appDescLabel.text")); // NOI18N

        imageLabel.setIcon(resourceMap.getIcon("imageLabel.icon")); // NOI18N

        homepageLabel1.setFont(homepageLabel1.getFont().deriveFont(homepageLabel1.getFont().getStyle() | java.awt.Font.BOLD));
        homepageLabel1.setText(resourceMap.getString("homepageLabel1.text")); // NOI18N
        // Each component name is the prefix of its resource keys, e.g. "homepageLabel1" for
        // "homepageLabel1.text".
        homepageLabel1.setName("homepageLabel1"); // NOI18N

        appHomepageLabel1.setText(resourceMap.getString("appHomepageLabel1.text")); // NOI18N
        appHomepageLabel1.setName("appHomepageLabel1"); // NOI18N

        // The detail labels are named jLabel1 to jLabel3 to match their keys "jLabel1.text" to
        // "jLabel3.text", not their field names.
        detailLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        detailLabel1.setName("jLabel1"); // NOI18N

        homepageLabel2.setFont(homepageLabel2.getFont().deriveFont(homepageLabel2.getFont().getStyle() | java.awt.Font.BOLD));
        homepageLabel2.setText(resourceMap.getString("homepageLabel2.text")); // NOI18N
        homepageLabel2.setName("homepageLabel2"); // NOI18N

        appHomepageLabel2.setText(resourceMap.getString("appHomepageLabel2.text")); // NOI18N
        appHomepageLabel2.setName("appHomepageLabel2"); // NOI18N

        appHomepageLabel3.setText(resourceMap.getString("appHomepageLabel3.text")); // NOI18N
        appHomepageLabel3.setName("appHomepageLabel3"); // NOI18N

        detailLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        detailLabel2.setName("jLabel2"); // NOI18N

        homepageLabel3.setFont(homepageLabel3.getFont().deriveFont(homepageLabel3.getFont().getStyle() | java.awt.Font.BOLD));
        homepageLabel3.setText(resourceMap.getString("homepageLabel3.text")); // NOI18N
        homepageLabel3.setName("homepageLabel3"); // NOI18N

        detailLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        detailLabel3.setName("jLabel3"); // NOI18N

        // The horizontal and vertical groups below must both contain every component; a component
        // added to only one of them makes GroupLayout fail when the dialog is laid out.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Image on the left, then one column. Its version row is detailLabel1, a fixed 45-pixel
        // gap, versionLabel, a stretchable gap (preferred 54), appDescLabel held at 34 pixels wide
        // and appVersionLabel. Captions and values form two side-by-side columns.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(imageLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(homepageLabel3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(detailLabel3))
                    .addComponent(closeButton)
                    .addComponent(appTitleLabel)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(detailLabel1)
                        .addGap(45, 45, 45)
                        .addComponent(versionLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 54, Short.MAX_VALUE)
                        .addComponent(appDescLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(appVersionLabel))
                    .addComponent(detailLabel2)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(vendorLabel)
                            .addComponent(homepageLabel)
                            .addComponent(homepageLabel1)
                            .addComponent(homepageLabel2))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(appHomepageLabel2)
                            .addComponent(appHomepageLabel1)
                            .addComponent(appVendorLabel)
                            .addComponent(appHomepageLabel)
                            .addComponent(appHomepageLabel3))))
                .addContainerGap())
        );
        // The image stretches to the height of the top text block. Below it come the title, a
        // 7-pixel gap, detailLabel2, the baseline-aligned version row, an 18-pixel gap and the
        // caption and value rows. appHomepageLabel3 and a flexible gap follow, then the
        // homepageLabel3/detailLabel3 row, 18 pixels and the close button.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(imageLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(appTitleLabel)
                        .addGap(7, 7, 7)
                        .addComponent(detailLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(detailLabel1)
                            .addComponent(appVersionLabel)
                            .addComponent(versionLabel)
                            .addComponent(appDescLabel))
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(vendorLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(homepageLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(homepageLabel1))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(appVendorLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(appHomepageLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(appHomepageLabel1)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(homepageLabel2)
                            .addComponent(appHomepageLabel2))))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(appHomepageLabel3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(homepageLabel3)
                    .addComponent(detailLabel3))
                .addGap(18, 18, 18)
                .addComponent(closeButton)
                .addContainerGap())
        );

        // Sizes the dialog to its preferred layout; since it is not resizable, this size stays
        // fixed.
        pack();
    }

    /**
     * The close button and the three labels kept as fields for use after initComponents.
     */
    private javax.swing.JButton closeButton;
    private javax.swing.JLabel detailLabel1;
    private javax.swing.JLabel detailLabel2;
    private javax.swing.JLabel detailLabel3;

}
