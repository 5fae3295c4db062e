/*
 * Starts the program from the command line. main reads the arguments and decides which computer
 * acts as active, local, energy and main server. It checks that the shared folder can be reached
 * and the configuration folder can be written, loads configuration files into static fields of Glo
 * and Config, and only then hands over to the Swing Application Framework. Most failed checks show
 * a message and end the process with exit code 1. When the framework takes over, it calls startup,
 * which shows the main view, opens a Fenetre window and registers the exit listener.
 */
package desktopapplication1;

import java.awt.Window;
import java.io.File;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

public class DesktopApplication1 extends SingleFrameApplication {

    /**
     * Called by the framework after launch in main, so every Glo and Config value set in main is
     * ready here. The view is shown before the Fenetre window, which uses the frame obtained
     * through JJ.jpre() as its parent.
     */
    @Override
    protected void startup() {
        show(new DesktopApplication1View(this));

         new Fenetre(JJ.user.repLocal()+"\\1.txt", JJ.jpre().getFrame());
         JJ.jpre().enfinJpreSaffiche();
        
         
         // Set an on-exit handler
         this.addExitListener(new AppExitListener(this));


    }

    /**
     * Empty body, so no extra setup is applied to windows the framework shows.
     */
    @Override
    protected void configureWindow(Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of DesktopApplication1
     */
    public static DesktopApplication1 getApplication() {
        // Returns the single instance created when main calls launch.
        return Application.getInstance(DesktopApplication1.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        // osName is read from OsName.txt near the end; partage holds the share path shown in the
        // access-rights messages; repoWin is the directory created and deleted to test
        // administrator rights.
        String osName;
        String partage;
        String repoWin = "c:\\windows\\temp\\GaiaHumaine";

        String userName = System.getProperty("user.name");

        Phi.out("");
        Phi.out("                                                       "+Phi.aujourdhui()+" "+Phi.maintenant());
        Phi.out("Number of parameters for user "+userName+" : " + args.length);

        partage  = "";
        // With no arguments the run continues only when Glo.pcPourDe() is true, and it then skips
        // all the server and share checks up to the closing brace after MainServer.txt.
        if (args.length == 0) {

          if (!Glo.pcPourDe())
            {
              Phi.msgbase(null,"Merci d'utiliser le script ..\\ServOnOff.bat pour lancer cette application !\n"+
                                      "----------------------------------------------------------------------------\n"+
                                      "Thank you for using ..\\ServOnOff.bat script to launch this application !");
              System.exit(1);
            }
          else
            {
             Phi.out("Lucien développe...");
              Dico.initLangue(Dico.langue(), Glo.repDico());
             }
         }

        else {

          // The first argument is the installation tree and replaces SOLUTION_TREE; the second
          // gives the Windows directory and the third may be "FirstRun".
          Glo.SOLUTION_TREE = args[0];

          // Default share path, built from ACTIVE_SERVER before either branch below reassigns it;
          // it is kept when a branch does not replace it.
          partage = "\\\\" + Glo.ACTIVE_SERVER + Glo.NOM_REP_SHARE;

          if (args.length > 1) {
              repoWin = args[1].replaceAll("\\\\", "\\\\") + "\\GaiaHumaine";
              Glo.DOS_WINDIR = args[1].replaceAll("\\\\", "\\\\");
          }


          if (args.length > 2) {
              if (args[2].contentEquals("FirstRun")) {
                  Glo.FIRST_RUN = true;
              }
          }

          
          // A colon means a drive-letter path, so this computer is the server. Otherwise the path
          // is a UNC path and the server name is read from it.
          if (Glo.SOLUTION_TREE.contains(":"))
            {


                 Glo.ACTIVE_SERVER = Phi.nomOrdi();

                 // ACTIVE_SERVER is set on the line above, then SOLUTION_TREE is rebuilt and no
                 // longer holds args[0].
                 Glo.SOLUTION_TREE = Glo.initialiserSolutionTree("");

                 // Both tests can apply and the later one wins. A 36-character path loses its last
                 // 10 characters and becomes 26 long; a 40-character path loses 16 and becomes 24
                 // long.
                 if (args[0].length() > 32)
                    {
                      partage = args[0].substring(0,args[0].length()-10);
                    }

                 if (args[0].length() > 38)
                    {
                      partage = args[0].substring(0,args[0].length()-16);
                    }



                }
           else
             {
               // Splitting "\\srv01\share\tree" on backslashes gives "", "", "srv01", …, so index
               // 2 is the server name, here SRV01.
               Glo.ACTIVE_SERVER = Glo.SOLUTION_TREE.split("\\\\")[2].toUpperCase();
               partage = "\\\\" + Glo.ACTIVE_SERVER + Glo.NOM_REP_SHARE;
             }

           
          // Without the energy file, rights are tested by creating repoWin. An existing directory
          // is deleted first because mkdirs returns false when the directory is already there, and
          // the test directory is removed again afterwards.
          if (!Phi.fichier_existe(args[0]+"\\Config"+"\\"+Config.ficEnergy))
              {
              
                File rf = new File(repoWin);

                if (Phi.rep_existe(repoWin)) rf.delete();

                if (!rf.mkdirs())
                  {
                   Phi.msgbase(null,"Vous n'êtes pas administrateur total. Merci de lancer ServOnOff de la façon suivante :"+"\n"+"      - cliquer sur l'icône de lancement de ServOnOff avec le bouton droit de la souris,"+"\n"+"      - cliquer ensuite sur le menu : Exécuter en tant qu'administrateur."+"\n"+"--------------------------------------------------------------------------------------"+"\n"+"You are not full administrator. Thank you for launching ServOnOff as follows: "+"\n"+"      - Click on the icon to launch ServOnOff with the right button mouse,"+"\n"+"      - then click on the menu: Run as administrator.");
                   System.exit(1);
                  }
                rf.delete();
             }
            else
              {
               // With the energy file present, the share must already be reachable, or the user is
               // asked to share it.
               if (!Phi.rep_existe("\\\\" + Glo.ACTIVE_SERVER + Glo.NOM_REP_SHARE)) {
                   Phi.merciDePartagerPour("", "", userName, "\\\\" + Glo.ACTIVE_SERVER + Glo.NOM_REP_SHARE);
                   System.exit(1);
               }
              }

           if (!Phi.rep_existe("\\\\" + Glo.ACTIVE_SERVER + Glo.NOM_REP_SHARE)) {

               Phi.msgbase(null, "Première solution : Vous n'êtes pas administrateur total. Merci de lancer ServOnOff de la façon suivante :" + "\n" + "      - cliquer sur l'icône de lancement de ServOnOff avec le bouton droit de la souris," + "\n" + "      - cliquer ensuite sur le menu : Exécuter en tant qu'administrateur." + "\n" + "--------------------------------------------------------------------------------------" + "\n" + "First solution : You are not full administrator. Thank you for launching ServOnOff as follows: " + "\n" + "      - Click on the icon to launch ServOnOff with the right button mouse," + "\n" + "      - then click on the menu: Run as administrator.");

                Phi.merciDePartagerPour("Seconde solution : ", "Second solution : ", userName, partage);
             System.exit(1);
           }

        // The dictionary is loaded only after the share checks, which is why the messages above
        // are written in both French and English.
        Dico.initLangue(Dico.langue(), Glo.repDico());


       // On désigne le serveur actuel comme serveur d'énergie
       Glo.ENERGY_SERVER = Glo.ACTIVE_SERVER;
       Glo.LOCAL_SERVER  = Glo.ACTIVE_SERVER;

       // If MainServer.txt yields an empty string, this computer becomes the main server, and
       // MainServer.txt and MaxTimeSched.txt (value 20) are written.
       String initialMain_Server = Glo.repServOnOffConfig() + "\\MainServer.txt";

       // On cherche le serveur principal
       Glo.MAIN_SERVER = Phi.fichier2string(initialMain_Server).toUpperCase();


       // Première fois
       if (Glo.MAIN_SERVER.contentEquals("")) {
         Glo.MAIN_SERVER = (Phi.nomOrdi());
         Phi.creerRepertoire(Glo.repServOnOffConfig());
         Phi.creer_fichier(Glo.repServOnOffConfig() + "\\MainServer.txt",Glo.MAIN_SERVER);
         Phi.creer_fichier(Glo.repServOnOffConfig() + "\\MaxTimeSched.txt","20");
       }

      }



       // The following steps run both with and without arguments.
       Glo.DATA_TREE = Glo.initialiserDataTree("", Glo.LOCAL_SERVER);

       if (!Phi.peutEcrire(Glo.repServOnOffConfig())) {
           Phi.merciDePartagerPour("", "", userName, partage);
           System.exit(1);
       }


       // Config.ENERGY is true exactly when the energy file exists in the configuration folder.
       Glo.enregistrerSoftTree(Phi.fichier2string(Glo.repServOnOffConfig() + "\\SoftTree.txt"));
       Glo.BROADCAST_OCTET3 = Phi.fichier2string(Glo.repServOnOffConfig() + "\\BroadCastByte3.txt");
       Config.ENERGY = Phi.fichier_existe(Glo.repServOnOffConfig() + "\\" +  Config.ficEnergy);

       Phi.out("- Local Computer    : " + Phi.nomOrdi());
       Phi.out("- Energy Server     : " + Glo.ENERGY_SERVER);
       Phi.out("- Local Server      : " + Glo.LOCAL_SERVER);
       Phi.out("- Main Server       : " + Glo.MAIN_SERVER);
       Phi.out("- Installation Tree : " + Glo.SOLUTION_TREE);
       Phi.out("- SOFT Tree         : " + Glo.SOFT_TREE);
       Phi.out("- DATA Tree         : " + Glo.DATA_TREE);
       Phi.out("- Config Energy     : " + Config.isEnergy() + "\n");

       // Continues only when LOCAL_SERVER equals this computer's name. The drive-letter branch
       // always sets it so; a UNC path passes only when it names this computer.
       if (!Glo.LOCAL_SERVER.contentEquals (Phi.nomOrdi()))
           {
             Phi.msgbox(null, "Merci d'exécuter ServOnOff directement sur le serveur "+Glo.LOCAL_SERVER+" !");
             System.exit(1);
           }


        // An unreachable main server is not fatal: the local server replaces it.
        if (!Phi.rep_existe("\\\\" + Glo.MAIN_SERVER + Glo.NOM_REP_SHARE)) {
           Phi.msgbox(null, "Nous continuons avec le serveur de script local, car votre serveur de script ne répond pas : " + Glo.MAIN_SERVER);
           Glo.MAIN_SERVER = Glo.LOCAL_SERVER;
           Phi.out("New Main Server   : " + Glo.MAIN_SERVER);
        }

        osName = Phi.fichier2string(Glo.repServOnOffConfig() + "\\OsName.txt");

        // The first line of OsVersion.txt is overwritten with the current os.version in upper case
        // and any other lines are written back unchanged; a null result is replaced by a one-line
        // array.
        String[] tableau = Phi.fichier2texte(Glo.repServOnOffConfig() + "\\OsVersion.txt");

        if (tableau == null) tableau = new String[1];

        tableau[0] = System.getProperties().get("os.version").toString().toUpperCase();

        Phi.creer_fichier(Glo.repServOnOffConfig() + "\\OsVersion.txt",tableau);


        // When the environment check fails, main returns without launching the interface.
        if (Glo.verificationEnvironnement()) {
            if (!osName. contentEquals ("WINDOWS 2000")) Glo.splashSound();
            
            Glo.creerRepI();
            launch(DesktopApplication1.class, args);
        }

    }
}
