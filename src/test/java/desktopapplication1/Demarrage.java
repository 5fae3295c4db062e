/*
 * Helpers for the startup tests. A security manager turns System.exit into a Sortie exception
 * carrying the exit code, so demarrer returns that code, or 0 when main returns normally. A daemon
 * thread closes each option-pane dialog as soon as it shows and keeps its message text for the
 * assertions. viderDossier empties a folder tree.
 */
package desktopapplication1;

import java.awt.Window;
import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Aide des essais de démarrage : dossier de travail vidé, sorties du programme interceptées,
 * messages fermés dès qu'ils s'ouvrent.
 */
class Demarrage {

    static final String SERVEUR = Phi.nomOrdi();
    /**
     * Builds the share path \\SERVEUR\ServOnOff from this machine's host name.
     */
    static final String PARTAGE = "\\\\" + SERVEUR + "\\ServOnOff";

    static class Sortie extends SecurityException {
        final int code;

        Sortie(int code) {
            this.code = code;
        }
    }

    static void interdireSortie() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                throw new Sortie(code);
            }
        });
    }

    static void permettreSortie() {
        System.setSecurityManager(null);
    }

    static List<String> fermerMessages() {
        final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
        Thread fermeur = new Thread(() -> {
            while (true) {
                for (Window w : Window.getWindows()) {
                    // Only dialogs whose first content component is a JOptionPane are collected
                    // and closed, so other windows such as the About box stay open.
                    if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                        messages.add(String.valueOf(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage()));
                        w.dispose();
                    }
                }
                try {
                    // Polls every 100 ms; an interrupt ends the thread.
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        });
        fermeur.setDaemon(true);
        fermeur.start();
        return messages;
    }

    static void viderDossier(File dossier) {
        // Subfolders are emptied before their own delete, because a folder that still holds files
        // is not removed. The top folder itself stays.
        for (File f : dossier.listFiles()) {
            if (f.isDirectory()) {
                viderDossier(f);
            }
            f.delete();
        }
    }

    static int demarrer(String... args) {
        try {
            DesktopApplication1.main(args);
        } catch (Sortie sortie) {
            return sortie.code;
        }
        return 0;
    }
}
