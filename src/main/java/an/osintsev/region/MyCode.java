/*
 * Shared request codes and small static helpers used across screens: lower-casing a string,
 * showing a one-button alert, picking every fourth or sixth character of a string, and sending an
 * event to a Parse Cloud function.
 */
package an.osintsev.region;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;
import java.util.Map;

public class MyCode {
    public static final int Setting_REQUEST = 11014;
    public static final int FullVersion_REQUEST_CODE = 11013;
    public static final int Picasso_REQUEST_GROUP = 1013;
    public final static int PERMISSION_REQUEST_CODE = 1000;
    public final static int PICK_ACCOUNT_REQUEST = 1001;
    public static final int SHOWMONET_REQUEST_CODE=1002;
    public static final int REQUEST_CODE_CREATOR = 1003;
    public static final int REQUEST_CODE_RESOLUTION = 1004;
    public static final int REQUEST_CODE_OPENDRIVE=1005;
    public static final int REQUEST_CODE_SAVETABLEEXEL=1006;
    public static final int REQUEST_CODE_TABLE_QUERY=1008;
    public static final int REQUEST_CODE_SET_QUALITY=1009;
    public static final int SET_IMAGE_RESULT_OK = 2000;
    public static final int RC_SIGN_IN = 5001;
    public static final int SaveFile_REQUEST_CODE=12025;
    public static final int LoadFile_REQUEST_CODE=12026;
    public static final int FileIMGExploer_RESULT_OK=1016;
    public static long button_pressed;

    /**
     * Lowercases character by character with Character.toLowerCase, building a new String at each
     * step; an empty input gives an empty result, and null throws.
     */
    public static String  Lower(String str)
    {String result = "";
        for (int i = 0; i < str.length(); i++)
        {
            result+=Character.toLowerCase(str.toString().charAt(i));
        }
        return result;
    }

    /**
     * Uses the androidx AlertDialog with the MyAlertDialog style; the OK button has a null
     * listener, so it only dismisses the dialog.
     */
    public  static void alert(String msg, Context mycontext)
    {
        AlertDialog.Builder adb=new AlertDialog.Builder(mycontext, R.style.MyAlertDialog);
        adb.setMessage(msg);
        adb.setNeutralButton("OK", null);
        adb.create().show();

    }

    /**
     * Keeps characters at indexes 0, 4, 8 and so on; e.g. a 10-character string yields 3
     * characters, from indexes 0, 4 and 8.
     */
    public static String GetCode8(String str)
    {
        String result = "";
        for (int i=0; i<str.length(); i++)
        {
            if (i%4==0)
            {
                result+=str.charAt(i);}
        }
        return result;
    }

    /**
     * Keeps characters at indexes 0, 6, 12 and so on; e.g. a 13-character string yields 3
     * characters, from indexes 0, 6 and 12.
     */
    public static String GetCode(String str)
    {
        String result = "";
        for (int i=0; i<str.length(); i++)
        {
            if (i%6==0)
            {
                result+=str.charAt(i);}
        }
        return result;
    }

    /**
     * Sends the app, user id, code and message, plus one extra entry whose name and value come
     * from string resources through DeCode, to the cloud function named by R.string.AddAnalytics.
     * The call runs in the background and its result is not awaited. substring(4,14) throws if the
     * client id string is shorter than 14 characters.
     */
    public static void Analytics(String tapp, String tuser, Integer tcode, String tmsg, Context mycontext) throws ParseException
    {
        Map<String, Object> params = new HashMap<>();
        params.put("app", tapp);
        params.put("userId", tuser);
        params.put("code", tcode);
        params.put("msg", tmsg);
        params.put(mycontext.getResources().getString(R.string.MyKey), DeCode.decode(mycontext.getString(R.string.GarryKey),DeCode.GetKey(mycontext.getString(R.string.TrueKey),mycontext.getString(R.string.default_web_client_id).substring(4,14)) ));

        ParseCloud.callFunctionInBackground(mycontext.getResources().getString(R.string.AddAnalytics), params);

    }


}
