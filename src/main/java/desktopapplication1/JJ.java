package desktopapplication1;

import java.io.File;

/**
 * L'utilisateur et la vue principale.
 */
public class JJ {

    static final Utilisateur user = new Utilisateur();
    private static DesktopApplication1View vue;

    static class Utilisateur {

        // Le répertoire local de l'utilisateur, où Fenetre garde les fichiers des fenêtres
        String repLocal() {
            return new File(System.getProperty("user.home"), "ServOnOff").getPath();
        }
    }

    static void enregistrer(DesktopApplication1View laVue) {
        vue = laVue;
    }

    // En batch, aucune fenêtre n'est montrée : la vue est construite sans être affichée
    static DesktopApplication1View jpre() {
        if (vue == null) {
            new DesktopApplication1View(DesktopApplication1.getApplication());
        }
        return vue;
    }
}
