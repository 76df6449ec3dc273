package unnamed;

import android.app.Activity;

import com.google.android.gms.games.GamesClient;

/**
 * Names of the codes in a SignInFailureReason: the games service's error codes and the sign-in
 * screen's activity results.
 */
final class StatusCodes {
    static String serviceErrorName(int code) {
        switch (code) {
            case GamesClient.SUCCESS: return "SUCCESS";
            case GamesClient.SIGN_IN_REQUIRED: return "SIGN_IN_REQUIRED";
            // An unmapped code still yields a readable name that carries the number, never null or
            // an exception.
            default: return "Unknown service error (" + code + ")";
        }
    }

    static String activityResultName(int code) {
        switch (code) {
            case Activity.RESULT_OK: return "RESULT_OK";
            case Activity.RESULT_CANCELED: return "RESULT_CANCELED";
            default: return "Unknown activity result (" + code + ")";
        }
    }
}
