/*
 * Advances the view's animation label to the next icon on each action event, wrapping to the first
 * after the last.
 */
package desktopapplication1;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class IconCycler implements ActionListener {

    private DesktopApplication1View view;

    IconCycler(DesktopApplication1View view) {
        this.view = view;
    }

    public void actionPerformed(ActionEvent e) {
        // The modulo keeps the index inside animationIcons.
        view.animationIconIndex = (view.animationIconIndex + 1) % view.animationIcons.length;
        view.animationLabel.setIcon(view.animationIcons[ view.animationIconIndex ]);
    }
}
