/*
 * Runs the batch entry point with the first three address parts, a data folder and a site name,
 * after writing a one-range configuration. Standard output is captured and restored afterwards.
 * The test expects the banner to appear twice, a line reporting 2 loops of 6000 ms, and the end
 * marker last. It also expects no scan or loop lines and a single file beside D whose name begins
 * with D\Parc.
 */
package desktopapplication1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GHScanNetworkSuiteBatchTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void batchStartPrintsItsLinesAndStopsAtTheDateLimitCheck() throws Exception {
        String d = tmp.getRoot() + "/D";
        new File(d).mkdir();
        // No folders are created. Each backslash path is written as a single file name under the
        // temporary root, the same way the check at the end finds the suite's own file.
        Files.write(Paths.get(d + "\\Go\\MEM\\SCAN\\Config\\ScanAdresses.txt"), Arrays.asList("127.0.0+1+3"));
        Files.write(Paths.get(d + "\\Go\\MEM\\SCAN\\Config\\ScanAdressesS.txt"), Arrays.asList("0"));
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            GHScanNetworkSuite.main(new String[]{"127", "0", "0", d, "SITE"});
        } finally {
            System.setOut(console);
        }
        String text = out.toString();
        // Three parts after the split means the banner occurs exactly twice.
        assertEquals(3, text.split("------ GHScanNetwork24.20 ------ ").length);
        assertTrue(text.contains("- Number of Loop=2 of 6000 millisecondes :"));
        assertTrue(text.trim().endsWith("GHServOnOffEnd  0   =    :-D"));
        assertFalse(text.contains("No scan possible") || text.contains("LOOP"));
        // the check wrote its request code under the park folder, and nothing was scanned
        assertEquals(1, tmp.getRoot().list((dir, name) -> name.startsWith("D\\Parc")).length);
    }
}
