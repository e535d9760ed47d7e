/*
 * Stand-in for the outside toolkit's product splash screens: shows the given image with MarvinSplashScreen.
 */
package beldetia.util;

import beldetia.marvin.beans.splash.MarvinSplashScreen;

import java.net.URL;

public class SplashScreenUtils {

    public enum Product {
        Reactor
    }

    public static void showSplashScreen(Product product, URL image) {
        MarvinSplashScreen.splash(image);
    }
}
