package unnamed;

/**
 * Represents a reason for a failure to sign in.
 */
public final class SignInFailureReason {

    /**
     * Error code reported by the sign-in service.
     */
    int ServiceErrorCode = 0;

    /**
     * Result code reported by the sign-in activity, or -100 when there is none.
     */
    int ActivityResultCode = -100;

    /**
     * Pass -100 as activityResultCode to mean no activity result; toString then omits that field.
     */
    public SignInFailureReason(int serviceErrorCode, int activityResultCode) {
        ServiceErrorCode = serviceErrorCode;
        ActivityResultCode = activityResultCode;
    }

    public SignInFailureReason(int serviceErrorCode) {
        this(serviceErrorCode, -100);
    }

    @Override
    public String toString() {
        // For example, -100 gives "SignInFailureReason(serviceErrorCode:X)" with no
        // activityResultCode part.
        return "SignInFailureReason(" +
                "serviceErrorCode:" + StatusCodes.serviceErrorName(ServiceErrorCode) +
                (ActivityResultCode == -100 ? ")" :
                (",activityResultCode:" + StatusCodes.activityResultName(ActivityResultCode) + ")"));
    }
}
