package au.com.garvavo.asian.tools;

import android.graphics.Bitmap;
import android.util.Base64;

import au.com.garvavo.asian.pojo.DatingPeople;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's shared state, set and read by the screens, and its text helpers.
 */
public class Utils {

    public static int globalScreenWidth;
    public static int globalScreenHeight;
    public static boolean isWifiAndLocationServiceAvailable;

    /** The backend's base address, ending in "/". */
    public static String remoteRestApiAddressWithPort = "http://localhost:8080/";
    public static String adsInterval = "";

    public static String globalLatitude = "0";
    public static String globalLongitude = "0";
    public static String globalAddress = "";

    // The logged-in account, as the login reply gives it
    public static String globalId = "";
    public static String globalFirstname = "";
    public static String globalLastname = "";
    public static String globalBirthday = "";
    public static String globalJob = "";
    public static String globalEmail = "";
    public static String globalSex = "";
    public static String globalAboutMe = "";
    public static String globalPicture = "";
    public static String globalPictureSmall = "";
    public static String globalShowFlag = "";
    public static String globalGiftCoins = "0";
    public static String globalMembershipExpirationTime = "0";
    public static String globalBoostExpirationTime = "0";
    public static Bitmap globalPictureSmallBitmap;

    public static String globalActivityNameFrom = "";
    // The two accounts of the message contact last opened, as that row gives them
    public static String contactedFromAccountId = "";
    public static String contactedToAccountId = "";
    public static DatingPeople currentCommunicatePerson = new DatingPeople();

    /** The form in which a password travels to the backend. */
    public static String encodePlainText(String plainText) {
        return Base64.encodeToString(plainText.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String convertStreamToUTF8String(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            bytes.write(buffer, 0, length);
        }
        return bytes.toString("UTF-8");
    }

    public static boolean isInteger(String text) {
        return text.matches("-?\\d+");
    }

    /** The digits in the text, "" when there are none. */
    public static String extractNumber(String text) {
        return text.replaceAll("\\D", "");
    }
}
