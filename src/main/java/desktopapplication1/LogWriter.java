package desktopapplication1;

public class LogWriter {

    private String fichier;

    public LogWriter(GHScanNetworkSuite suite, String fichier, String separateur) {
        //LA LIGNE ARRIVE DEJA SEPAREE PAR separateur
        this.fichier = fichier;
    }

    public void writeLine(String ligne) {
        GHScanNetworkSuite.appendLine(fichier, ligne + "\r\n");
    }
}
