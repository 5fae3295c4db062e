package desktopapplication1;

import java.util.EventObject;

import org.jdesktop.application.Application;

/**
 * Laisse quitter le programme et garde la place et la taille de la fenêtre principale.
 */
public class AppExitListener implements Application.ExitListener {

    AppExitListener(Application application) {
    }

    public boolean canExit(EventObject event) {
        return true;
    }

    public void willExit(EventObject event) {
        new Fenetre(JJ.jpre().getFrame(), JJ.user.repLocal() + "\\1.txt").sauvegarder();
    }
}
