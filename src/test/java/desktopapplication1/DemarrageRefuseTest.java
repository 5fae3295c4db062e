/*
 * Each refused startup must end with exit code 1 and a message whose text is checked. The cases
 * are: no argument, no write right, a share folder that does not exist, and a folder on another
 * server. Exit stays blocked and dialogs are closed for the whole class. Before each test the
 * working directory is emptied, collected messages are cleared and Glo.ACTIVE_SERVER is set to
 * this machine's name.
 */
package desktopapplication1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DemarrageRefuseTest {

    private static List<String> messages;

    @AfterClass
    public static void finir() {
        Demarrage.permettreSortie();
    }

    @BeforeClass
    public static void preparer() {
        Demarrage.interdireSortie();
        messages = Demarrage.fermerMessages();
    }

    @Before
    public void vider() {
        Demarrage.viderDossier(new File("."));
        messages.clear();
        Glo.ACTIVE_SERVER = Demarrage.SERVEUR;
    }

    @Test
    public void sansArgumentHorsDuPosteDeDeveloppement() {
        assertEquals(1, Demarrage.demarrer());
        assertTrue(messages.get(0).contains("Thank you for using ..\\ServOnOff.bat"));
    }

    @Test
    public void sansDroitDEcriture() {
        new File(Demarrage.PARTAGE).mkdir();
        // The share exists here, and this folder is created before startup; the expected outcome
        // is the not-full-administrator message.
        new File(new File("c:\\windows\\temp\\GaiaHumaine"), "occupe").mkdirs();
        assertEquals(1, Demarrage.demarrer("C:\\SOO"));
        assertTrue(messages.get(0).contains("You are not full administrator"));
    }

    @Test
    public void repertoireNonPartage() {
        // Without the share folder two messages appear: the French solution first, then the
        // English request to share it.
        assertEquals(1, Demarrage.demarrer("C:\\SOO"));
        assertTrue(messages.get(0).startsWith("Première solution"));
        assertTrue(messages.get(1).contains("Second solution : Thank you for sharing the folder " + Demarrage.PARTAGE));
    }

    @Test
    public void lanceSurUnAutreServeur() {
        new File("\\\\AUTRE\\ServOnOff").mkdir();
        assertEquals(1, Demarrage.demarrer("\\\\AUTRE\\ServOnOff"));
        assertEquals("Merci d'exécuter ServOnOff directement sur le serveur AUTRE !", messages.get(0));
    }
}
