package desktopapplication1;

import java.io.File;
import java.io.FileFilter;

public class Filtre implements FileFilter {

    private String texte;
    private Boolean repertoires;

    public Filtre(String texte, Boolean repertoires) {
        this.texte = texte;
        this.repertoires = repertoires;
    }

    //LES NOMS CONTENANT LE TEXTE, SEULEMENT LES REPERTOIRES SI DEMANDE
    @Override
    public boolean accept(File file) {
        return (!repertoires || file.isDirectory()) && file.getName().contains(texte);
    }
}
