package com.fenrino.fenrino;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void firstLaunchStoresConfigAndConsentAndOpensWelcome() throws Exception {
        File config = File.createTempFile("remoteconfig", ".properties");
        config.deleteOnExit();
        try (FileWriter out = new FileWriter(config)) {
            out.write("premium_offering_id=rc_weekly_premium\n");
        }
        System.setProperty("fenrino.remoteconfig", config.getPath());

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        assertEquals("WelcomePage", pageOf(next(splash)));
        assertTrue(splash.isFinishing());
        assertEquals("rc_weekly_premium", prefs().getString("offeringID", null));
        assertEquals(AppObjects.GET_CONSENT, prefs().getInt("userConsent", -1));
    }

    @Test
    public void failedFetchKeepsTheOfferingAndLaterLaunchesOpenMain() {
        prefs().edit().putBoolean("first", false).putString("offeringID", "rc_annual_premium").apply();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        assertEquals("MainActivity", pageOf(next(splash)));
        assertEquals("rc_annual_premium", prefs().getString("offeringID", null));
    }

    @Test
    @Config(qualifiers = "tr-rTR")
    public void outsideConsentZonesConsentIsGiven() {
        settle();
        assertEquals(AppObjects.HAS_CONSENT, prefs().getInt("userConsent", -1));
    }

    @Test
    public void welcomeStartsTheMainPage() {
        WelcomePage welcome = open(WelcomePage.class);
        welcome.start_now.performClick();
        assertEquals("MainActivity", pageOf(next(welcome)));
        assertTrue(welcome.isFinishing());
    }
}
