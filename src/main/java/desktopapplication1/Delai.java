/*
 * Blocks the calling thread for a duration fixed at construction. An interruption is logged and
 * ends the wait early.
 */
package desktopapplication1;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Delai {

    private Integer millisecondes;

    Delai(Integer secondes) {
        this(secondes, 1000);
    }

    // Duree et son unite en millisecondes
    Delai(Integer duree, Integer unite) {
        // For example, Delai(3) gives 3 × 1000 = 3000 ms.
        this.millisecondes = duree * unite;
    }

    public void run() {
        try {
            Thread.sleep(millisecondes);
        } catch (InterruptedException ex) {
            Logger.getLogger(Delai.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
