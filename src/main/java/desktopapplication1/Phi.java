/*
 * Static helpers for the console, today's date and the time, message boxes, the host name, and
 * checks and writes on files and folders. fichier2texte reads a whole text file into lines and
 * returns null when the file is absent or cannot be read. fichier2string builds on it and gives
 * the first line, or an empty string. creer_fichier overwrites a file one line at a time and
 * prints an I/O error instead of throwing it.
 */
package desktopapplication1;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Petites fonctions statiques : console, messages, fichiers et répertoires.
 */
public class Phi {

    static void out(String texte) {
        System.out.println(texte);
    }

    static String aujourdhui() {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    static String maintenant() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    // Le texte est affiché tel quel : l'appelant le donne dans les deux langues
    static void msgbase(Component parent, String texte) {
        JOptionPane.showMessageDialog(parent, texte);
    }

    // Le texte, en français, passe d'abord par le dictionnaire
    static void msgbox(Component parent, String texte) {
        msgbase(parent, Dico.traduire(texte, "tradDirect"));
    }

    static void merciDePartagerPour(String prefixeFr, String prefixeEn, String utilisateur, String repertoire) {
        // The French prefix and sentence come first, then a dashed line, then the English prefix
        // and sentence. The startup tests look for "Second solution : Thank you for sharing the
        // folder" in the English half.
        msgbase(null, prefixeFr + "Merci de partager le répertoire " + repertoire + " avec le contrôle total pour l'utilisateur " + utilisateur + " !\n"
                + "--------------------------------------------------------------------------------------\n"
                + prefixeEn + "Thank you for sharing the folder " + repertoire + " with full control for the user " + utilisateur + " !");
    }

    static String nomOrdi() {
        try {
            // Gives the upper-cased host name. When the local host cannot be resolved it returns
            // the fixed name LOCALHOST rather than throwing.
            return InetAddress.getLocalHost().getHostName().toUpperCase();
        } catch (UnknownHostException ex) {
            return "LOCALHOST";
        }
    }

    static Boolean fichier_existe(String chemin) {
        return new File(chemin).isFile();
    }

    static Boolean rep_existe(String chemin) {
        return new File(chemin).isDirectory();
    }

    static Boolean creerRepertoire(String chemin) {
        // mkdirs returns false both when creation fails and when the folder already exists.
        return new File(chemin).mkdirs();
    }

    static Boolean peutEcrire(String repertoire) {
        try {
            // Writability is checked by creating a real temporary file in the folder and deleting
            // it. A missing folder and a refused write both end as IOException and give false.
            File.createTempFile("ecriture", ".tmp", new File(repertoire)).delete();
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    // La première ligne du fichier, "" s'il n'y a pas de fichier
    static String fichier2string(String chemin) {
        String[] lignes = fichier2texte(chemin);
        // A missing file and an empty file both give "".
        if (lignes == null || lignes.length == 0) {
            return "";
        }
        return lignes[0];
    }

    // Les lignes du fichier, null s'il n'y a pas de fichier
    static String[] fichier2texte(String chemin) {
        if (!fichier_existe(chemin)) {
            return null;
        }
        ArrayList lignes = new ArrayList();
        try (BufferedReader lecteur = new BufferedReader(new FileReader(chemin))) {
            String ligne;
            while ((ligne = lecteur.readLine()) != null) {
                lignes.add(ligne);
            }
        } catch (IOException ex) {
            // A read error also gives null, so callers cannot tell it apart from a missing file.
            return null;
        }
        return (String[]) lignes.toArray(new String[0]);
    }

    static void creer_fichier(String chemin, String texte) {
        creer_fichier(chemin, new String[]{texte});
    }

    static void creer_fichier(String chemin, String[] lignes) {
        // FileWriter truncates an existing file, and println ends each line with the platform line
        // separator. If the parent folder is missing, the message is printed and no file is
        // created.
        try (PrintWriter ecrivain = new PrintWriter(new FileWriter(chemin))) {
            for (int i = 0; i < lignes.length; i++) {
                ecrivain.println(lignes[i]);
            }
        } catch (IOException ex) {
            out(ex.getMessage());
        }
    }

    static Integer String2Integer(String texte) {
        // Surrounding whitespace is trimmed, so " 42 " gives 42. Text that is not a number throws
        // NumberFormatException.
        return Integer.valueOf(texte.trim());
    }
}
