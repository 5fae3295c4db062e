/*
 * Holds the energy file name and the energy switch, which is off by default.
 */
package desktopapplication1;

/**
 * La configuration de l'énergie.
 */
public class Config {

    static String ficEnergy = "ConfigEnergy.txt";
    static Boolean ENERGY = false;

    static Boolean isEnergy() {
        return ENERGY;
    }
}
