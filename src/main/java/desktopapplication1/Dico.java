package desktopapplication1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;

/**
 * Le dictionnaire : les textes du programme sont en français, chaque fichier Dico_xx.txt donne,
 * une ligne par texte, le texte français et sa traduction séparés par une tabulation.
 */
public class Dico {

    private static HashMap traductions = new HashMap();

    // La langue de ce PC
    static String langue() {
        return Locale.getDefault().getLanguage();
    }

    static void initLangue(String langue, String repertoire) {
        traductions.clear();
        InputStream flux = Dico.class.getResourceAsStream(repertoire + "Dico_" + langue + ".txt");
        if (flux == null) {
            return;
        }
        try (BufferedReader lecteur = new BufferedReader(new InputStreamReader(flux, StandardCharsets.UTF_8))) {
            String ligne;
            while ((ligne = lecteur.readLine()) != null) {
                String[] tableau = ligne.split("\t", 2);
                if (tableau.length == 2) {
                    traductions.put(tableau[0], tableau[1]);
                }
            }
        } catch (IOException ex) {
            Phi.out(ex.getMessage());
        }
    }

    static String traduire(String texte, String mode) {
        String traduction = (String) traductions.get(texte);
        return traduction == null ? texte : traduction;
    }
}
