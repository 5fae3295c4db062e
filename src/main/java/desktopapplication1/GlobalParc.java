/*
 * Loads a scan's computer inventory from text files into parallel lists and answers which
 * computers are up in a named IP range. chargerGlobalArrs must run first. It reads the ON list and
 * the parc file, and for scan-by-IP folders it splits each IP into its first three octets and last
 * octet and reads the range definitions. OrdiPourListe then keeps computers that are in arrON, not
 * in arrKO, and whose address lies inside a range with the requested name. When a Group01.csv.now
 * marker exists or the clock allows, group CSV files are tallied into frequency logs, and
 * Group01.csv may first be replaced by a download.
 */
package desktopapplication1;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GlobalParc {

            private GHScanNetworkSuite suite;

            /**
             * Every list starts empty; the suite supplies parcDir, memDir and servOnOffDir.
             */
            public GlobalParc(GHScanNetworkSuite suite) {
                 this.suite = suite;
                 arrALLFICPARC = new ArrayList();
                 arrALL = new ArrayList();
                 arrALLIP = new ArrayList();
                 arrALLIP3 = new ArrayList();
                 arrALLIP4 = new ArrayList();
                 arrON = new ArrayList();
                 arrKO = new ArrayList();
                 arrAD = new ArrayList();
                 arrNotInAD = new ArrayList();
                 arrNotInParc = new ArrayList();
                 arrADDisabled = new ArrayList();
                 arrADEnabled = new ArrayList();
                 arrPlagesRep = new ArrayList();
                 arrPlagesIP3 = new ArrayList();
                 arrPlagesIPDeb = new ArrayList();
                 arrPlagesIPFin = new ArrayList();
                 arrMyGroup01 = new ArrayList();

                 // When true, the next OrdiPourListe call first reloads everything from its own
                 // path.
                 doitChanger = false;
            }

            /**
             * arrALL, arrALLFICPARC, arrALLIP, arrALLIP3 and arrALLIP4 run in parallel, with index
             * i describing the same parc line. The last four are filled only for scan-by-IP
             * folders.
             */
            public  ArrayList arrALLFICPARC;
            public  ArrayList arrALL;
            public  ArrayList arrALLIP;
            public  ArrayList arrALLIP3;
            public  ArrayList arrALLIP4;
            public  ArrayList arrON;
            public  ArrayList arrKO;
            public  ArrayList arrAD;
            public  ArrayList arrNotInAD;
            public  ArrayList arrNotInParc;
            public  ArrayList arrADDisabled;
            public  ArrayList arrADEnabled;
            /**
             * The four range lists also run in parallel: display name, first three octets, lowest
             * last octet and highest last octet.
             */
            public  ArrayList arrPlagesRep;
            public  ArrayList arrPlagesIP3;
            public  ArrayList arrPlagesIPDeb;
            public  ArrayList arrPlagesIPFin;
            public  ArrayList arrMyGroup01;

            public  Boolean doitChanger;

            public  void chargerGlobalArrs(final String strPath) {

                // Decided once per load; it controls whether the IP columns and range lists are
                // built.
                final Boolean estRepScanIP = repDeTypeSCANIP(strPath);

                    final String strFicON = suite.parcDir + "\\" + "ALLON" + GHScanNetworkSuite.FIC_PARC;

                    arrADDisabled.clear();
                    arrADEnabled.clear();

                    final String[] strLignesON = GHScanNetworkSuite.readLines( strFicON, "" );

                    arrON.clear();  // vider
                    // When readLines returns null, arrON stays empty, so no computer counts as ON.
                    if (strLignesON != null) {
                    arrON.addAll(Arrays.asList(strLignesON));
                    }

                    
                    final String[] strLignesParc = GHScanNetworkSuite.readLines( suite.parcDir + "\\" + GHScanNetworkSuite.FIC_PARC_MAC_IP, "" );

                    arrALL.clear();
                    arrALLFICPARC.clear();
                    arrALLIP.clear();

                    arrALLIP3.clear();
                    arrALLIP4.clear();

                    arrPlagesRep.clear();
                    arrPlagesIP3.clear();
                    arrPlagesIPDeb.clear();
                    arrPlagesIPFin.clear();

                    arrNotInAD.clear();
                    arrNotInParc.clear();

                    String[] tableau;

                    if (strLignesParc != null) {
                        for (int i=0; i<strLignesParc.length; i++) {

                            // remplir les tableaux à la fois
                            if ((tableau = strLignesParc[i].split(GHScanNetworkSuite.PARTAGE_STATION)) == null) { continue; }
                            // Lines with fewer than three fields are skipped. Field 0 is the name
                            // and field 2 the IP; split treats PARTAGE_STATION as a regular
                            // expression.
                            if (tableau.length < 3) { continue; }
                             // Spaces and tabs are removed from the name before it is stored.
                             final String strNom = tableau[0].replaceAll(" ", "").replaceAll("\t", "");
                            arrALL.add(strNom); // le nom de la machine
                            
                            // seulement si le répertoire est de type SCANIP
                            if (estRepScanIP) {
                                arrALLFICPARC.add(strLignesParc[i].replaceAll(" ", "").replaceAll("\t", ""));
                                arrALLIP.add(  tableau[2].replaceAll(" ", "").replaceAll("\t", "")  );

                                final String[] strOctets = ((String) arrALLIP.get(arrALLIP.size() - 1)).split("\\.");
                                if (strOctets.length == 4) {
                                    arrALLIP3.add( strOctets[0] + "." + strOctets[1] + "." + strOctets[2] );
                                    arrALLIP4.add(  GHScanNetworkSuite.parseInteger( strOctets[3] )  );
                                } else {
                                    arrALLIP3.add( "" );
                                    arrALLIP4.add( -1 );
                                }

                            }

                        }
                    }

                    if (estRepScanIP) {
                        // Ranges are rebuilt only for scan-by-IP folders; otherwise arrPlagesRep
                        // stays empty after the clear above.
                        calculerNomRepertoire();
                    }

                     final String strGroup01 = suite.parcDir + "\\" + "MyGroups" + "\\" + "Group01.csv";

                // Outside batch mode, the group work runs only when the Group01.csv.now marker
                // exists.
                if ( !GHScanNetworkSuite.batchMode && !GHScanNetworkSuite.isFile(strGroup01+".now") ) { 
                    return;
                }

                    // Characters 0–1 and 3–4 of this time string are compared below with hour and
                    // minute values.
                    final String strTime = GHScanNetworkSuite.getCurrentTime();
                    
                    // With the marker and a .html file present, the first line of the .html file
                    // is fetched as a URL and the response replaces Group01.csv. An I/O error
                    // yields null and leaves the file as it was.
                    if (GHScanNetworkSuite.isFile(strGroup01+".now") && GHScanNetworkSuite.isFile(strGroup01+".html")) {
                         String strUrl = GHScanNetworkSuite.readFirstLine(strGroup01+".html");
                         String strTexte = creerTexteViaUrl(strUrl);
                         if (strTexte != null) { GHScanNetworkSuite.writeFile(strGroup01, strTexte); }
                    } 

                    // The same refresh also runs without the marker at minutes 00, 01 or 02 of
                    // hour 23.
                    if (strTime.substring(0,2).contentEquals("23") && (strTime.substring(3,5).contentEquals("00") || strTime.substring(3,5).contentEquals("01") || strTime.substring(3,5).contentEquals("02"))) {
                        if (GHScanNetworkSuite.isFile(strGroup01+".html")) {
                         String strTexte = creerTexteViaUrl(GHScanNetworkSuite.readFirstLine(strGroup01+".html"));
                         if (strTexte != null) { GHScanNetworkSuite.writeFile(strGroup01, strTexte); }
                        }
                    }

                // Tallies run when the marker exists, or during the first three minutes of any
                // hour.
                if (GHScanNetworkSuite.isFile(strGroup01+".now") || strTime.substring(3,5).contentEquals("00") || strTime.substring(3,5).contentEquals("01") || strTime.substring(3,5).contentEquals("02")) {
                
                    // Each call that finds its file clears and refills arrMyGroup01. After these
                    // calls it holds the lines of the last file that existed, and Group01.csv is
                    // logged once for column 2 and once for column 4.
                    calculerMyGroup(suite.parcDir + "\\MyGroups\\", "Group01.csv", arrMyGroup01, ";", 2);
                    calculerMyGroup(suite.parcDir + "\\MyGroups\\", "Group01.csv", arrMyGroup01, ";", 4);
                    calculerMyGroup(suite.parcDir + "\\MyGroups\\", "Group02.csv", arrMyGroup01, ";", 2);
                    calculerMyGroup(suite.parcDir + "\\MyGroups\\", "Group03.csv", arrMyGroup01, ";", 2);
                    
                }

            }

            /**
             * Counts how often each value of one column occurs among rows whose first column names
             * a computer that is ON and not KO. It then appends one line per distinct value to a
             * log in memDir.
             */
            public  void calculerMyGroup(final String strDir, final String strnomFic, final ArrayList arr, final String strSep, final Integer colonne) {

                final String strGroup01 = strDir + strnomFic;

                final String[] strFic = GHScanNetworkSuite.readLines( strGroup01, "" );

                String[] tableau;

                // A missing file returns before arr is cleared, so arr keeps its earlier content.
                if (strFic == null) {
                    return;
                } else {
                    arr.clear();
                    arr.addAll(Arrays.asList(strFic));
                }
      
                ArrayList arrSoft = new ArrayList();
                ArrayList arrFreq = new ArrayList();

                for (int i=0; i<strFic.length; i++) {
                    
                    if ((tableau = strFic[i].split(strSep)) == null) { continue; }
                            // colonne is zero-based, so a row needs colonne+1 fields.
                            if (tableau.length < colonne+1) { continue; }

                            // Quotes, spaces and tabs are removed from the name before the
                            // lookups. arrKO is filled only by OrdiPourListe, so it stays empty
                            // until that method has run for a scan-by-IP path.
                            String strCherche = tableau[0].replaceAll(" ", "").replaceAll("\t", "").replaceAll("\"", "");

                            if ((!arrKO.contains(strCherche)) && (arrON.contains(strCherche))) {

                                // Only tabs and quotes are removed from the counted value; spaces
                                // are kept.
                                String strComputer = tableau[colonne].replaceAll("\t", "").replaceAll("\"", "");

                                // Ajouter à la liste s'il ne s'y trouve pas
                                if (!arrSoft.contains(strComputer)) {
                                    // arrSoft and arrFreq run in parallel. For example, values A,
                                    // B, A give [A, B] and [2, 1].
                                    arrSoft.add(strComputer);
                                    arrFreq.add(1);
                                } else {
                                    // increm du compteur de freq si est déjà dans la liste
                                    Integer index1 = arrSoft.indexOf(strComputer);
                                    arrFreq.set(index1, (Integer) arrFreq.get(index1) + 1);
                                }
                            }
                }

                final String strNomFich = suite.memDir + "\\";
                // The log name joins the file name, the column and MEM_SCAN with +, for example
                // Group01.csv+2+ followed by MEM_SCAN.
                final String strFMEM = strNomFich + strnomFic + "+" + colonne + "+" + GHScanNetworkSuite.MEM_SCAN;
                if (!GHScanNetworkSuite.isFile(strFMEM)) {
                    // The log is created empty when absent; earlier lines are never removed, so
                    // each run adds to the history.
                    GHScanNetworkSuite.writeFile(strFMEM, ""); 
                }

                // Sauvegarde des fréquences
                for (int i=0; i<arrFreq.size(); i++) {
                    if ((Integer) arrFreq.get(i) > -1) {
                            // Each line holds the date, a space, the time, the separator, the
                            // count, the separator, the value and CRLF.
                            GHScanNetworkSuite.appendLine(strFMEM, GHScanNetworkSuite.getTodayDate() + " " + GHScanNetworkSuite.getCurrentTime() + strSep + arrFreq.get(i) + strSep + arrSoft.get(i) + ""+ "\r\n");
                    }
                }
            
            }

            /**
             * Reads the whole response one byte at a time, and each byte becomes one char from 0
             * to 255. A malformed URL returns "", and an I/O failure returns null.
             */
            public  String creerTexteViaUrl( final String strUrl ) {
        String strText2 = "";
        URL aURL;

        // Get content of the page

        try {
            aURL = new URL(strUrl);
        } catch (MalformedURLException ex) {
            return strText2;
        }

        StringWriter writer = new StringWriter();
        BufferedInputStream bi;
        
        // try-with-resources closes the connection stream on both success and failure.
        try (InputStream is = aURL.openConnection().getInputStream()) {

            bi = new BufferedInputStream(is);
            int c;
            while ((c = bi.read()) != -1) {
                writer.write(c);
            }

            bi.close();
            writer.close();
        } catch (IOException ex) {
            Logger.getLogger(GHScanNetworkSuite.class.getName()).log(Level.SEVERE, null, ex);
            // A null result tells chargerGlobalArrs not to overwrite the group file.
            return null;
        }

        writer.flush();

       return "" + writer.toString();
    }

    /**
     * Builds the same text by string concatenation. An I/O failure is logged, and whatever was
     * read up to then is returned instead of null.
     */
    public  String creerTexteViaUrlLent( final String strUrl ) {
        String strText = "";
        URL aURL;

        // Get content of the page

        try {
            aURL = new URL(strUrl);
        } catch (MalformedURLException ex) {
            return strText;
        }

        // Looped reading
        try (InputStream is = aURL.openConnection().getInputStream()) {

            int c;
            while ((c = is.read()) != -1) {
                strText += (char) c;
            }

        } catch (IOException ex) {
            Logger.getLogger(GHScanNetworkSuite.class.getName()).log(Level.SEVERE, null, ex);
        }

       return strText;
    }
/**
 * Builds the range lists. Each line of ScanAdressesS.txt is a zero-based index into the lines of
 * ScanAdresses.txt, and that entry is split on +. For example, 10.0.5+1+100 gives name 10.0.5 with
 * last octets 1 to 100. 10.0.5+Office gives Office=10.0.5 with 0 to 255. 10.0.5+1+100+Lab gives
 * Lab=10.0.5 with 1 to 100. A single field gives that prefix as its own name with 0 to 255.
 */
public  void calculerNomRepertoire() {

  String[] strAdresses = GHScanNetworkSuite.readLines( suite.servOnOffDir + "\\" + "ScanAdresses.txt", "" );
  String[] strAdressesS = GHScanNetworkSuite.readLines( suite.servOnOffDir + "\\" + "ScanAdressesS.txt", "" );

      // If either file is missing, the range lists stay as they were after the clear in
      // chargerGlobalArrs.
      if (strAdresses == null) {
          return;
      }
      if (strAdressesS == null) {
          return;
      }

      String[] tableau;
      Integer indexAdresse;
      Integer ipDebut;
      Integer ipFin;
      String str1 = "";

      for ( int i = 0 ; i<strAdressesS.length ; ++i ) {

          // Default bounds for entries that give none: the whole last-octet range.
          ipDebut = 0;
          ipFin = 255;

          indexAdresse = GHScanNetworkSuite.parseInteger(strAdressesS[i]);

        tableau = strAdresses[indexAdresse].split("\\+");
        // Five or more fields match no branch, so the name from the previous entry is kept along
        // with the default bounds.
        if (tableau.length != 1) {
            if (tableau.length == 2) {
                str1 = tableau[1] + "=" + tableau[0];
            } else if (tableau.length == 3) {
                str1 = tableau[0];
                ipDebut = GHScanNetworkSuite.parseInteger(tableau[1]);
                ipFin = GHScanNetworkSuite.parseInteger(tableau[2]);
            } else if (tableau.length == 4) {
                str1 = tableau[3] + "=" + tableau[0];
                ipDebut = GHScanNetworkSuite.parseInteger(tableau[1]);
                ipFin = GHScanNetworkSuite.parseInteger(tableau[2]);
            }
        } else {
            str1 = tableau[0];
        }
        arrPlagesRep.add(str1);
        // Field 0, the address prefix, is what OrdiPourListe compares with arrALLIP3.
        arrPlagesIP3.add(tableau[0]);
        arrPlagesIPDeb.add(ipDebut);
        arrPlagesIPFin.add(ipFin);
        
      }



  }

/**
 * True when the path has a folder named ALLSCAN followed by NOM_REP_IP, with a backslash on each
 * side, so a longer folder name containing it does not match.
 */
public  Boolean repDeTypeSCANIP(final String str) {
  return str.contains("\\" + GHScanNetworkSuite.ALLSCAN + GHScanNetworkSuite.NOM_REP_IP + "\\");

}

/**
 * True when an ALLSCAN folder is directly followed by a folder whose name starts with -NotIn.
 */
public  Boolean repDeTypeAD(final String str) {
  return str.contains("\\" + GHScanNetworkSuite.ALLSCAN + "\\" +  "-NotIn");
}

/**
 * Returns the sorted, duplicate-free names of the computers in the range named by the last segment
 * of str.
 */
public  ArrayList OrdiPourListe (final String str) {

    // A pending reload runs first. The KO list is then reread for scan-by-IP paths, and the flag
    // is cleared.
    if (doitChanger) { chargerGlobalArrs(str); }

    if (repDeTypeSCANIP(str)) {
        final String[] strLignesKO = GHScanNetworkSuite.readLines( suite.parcDir + "\\" + GHScanNetworkSuite.ALLSCAN + GHScanNetworkSuite.REPKO + "\\" + GHScanNetworkSuite.FILTRE_ALL + GHScanNetworkSuite.FIC_PARC, "" );
        arrKO.clear();
        if (strLignesKO != null) {
            arrKO.addAll(Arrays.asList(strLignesKO));
        }
    }
    doitChanger = false;
  
  ArrayList arr1 = new ArrayList();
  ArrayList arr2 = new ArrayList();
  String[] tableau;

  if ((tableau = str.split("\\\\")) == null) { return arr1; }
  if (tableau.length == 0) { return arr1; }
  // The last backslash-separated segment must equal a range name exactly, including the
  // Name=prefix form. For example, a path ending in \Office=10.0.5 selects that range.
  String str1 = tableau[tableau.length-1];

  // Several range lines can share one name, so arr2 collects every matching index.
  for (int i=0; i<arrPlagesRep.size(); i++) {
     if ( str1.contentEquals((CharSequence) arrPlagesRep.get(i)) ) {
        arr2.add(i);
     }
  }

  // The loop is bounded by arrALLIP3, which only scan-by-IP loads fill; arrALL shares its indexes.
  for (int i=0; i<arrALLIP3.size(); i++) {

      if ( (!arrKO.contains(arrALL.get(i))) && (arrON.contains(arrALL.get(i))) ) {
        for (int j=0; j<arr2.size(); j++) {

           if ( ((String) arrALLIP3.get(i)).contentEquals((CharSequence) arrPlagesIP3.get((Integer) arr2.get(j))) ) {
              if (((Integer) arrALLIP4.get(i) >= (Integer) arrPlagesIPDeb.get((Integer) arr2.get(j))) && ((Integer) arrALLIP4.get(i) <= (Integer) arrPlagesIPFin.get((Integer) arr2.get(j))) ) {

                  if (!arr1.contains(arrALL.get(i))) {
                     arr1.add(arrALL.get(i));
                     
                  }
              }
           }

        }
      }
  }
  // Sorted in natural String order.
  Collections.sort(arr1);
  return arr1;
}


}
