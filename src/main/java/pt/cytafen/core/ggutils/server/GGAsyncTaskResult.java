/*
 * Immutable outcome of a background request: a status, a numeric error code and an untyped
 * payload. The constructor is private, so objects come only from the three factories, and each one
 * fixes the status; callers check getStatus and cast getData themselves.
 */
package pt.cytafen.core.ggutils.server;

public class GGAsyncTaskResult {

    private final RESPONSE_STATUS status;
    private final int errorCode;
    private final Object data;


    /**
     * Constructor
     *
     * @param status
     * @param errorCode
     * @param dataResponse
     */
    private GGAsyncTaskResult(final RESPONSE_STATUS status, final int errorCode, final Object dataResponse) {

        this.status = status;
        this.errorCode = errorCode;
        this.data = dataResponse;
    }


    //
    // BUILD OBJECT
    //


    public static GGAsyncTaskResult newConnErrorResponse() {
        // Error code 0 and a null payload, so only the status marks this case.
        return new GGAsyncTaskResult(RESPONSE_STATUS.ERROR_NO_CONECTION, 0, null);
    }


    /**
     * The payload may be any object, such as a message string or a server reply.
     */
    public static GGAsyncTaskResult newErrorResponse(final int errorCode, final Object dataResponse) {
        return new GGAsyncTaskResult(RESPONSE_STATUS.ERROR, errorCode, dataResponse);
    }


    public static GGAsyncTaskResult newSuccessResponse(final Object dataResponse) {
        return new GGAsyncTaskResult(RESPONSE_STATUS.SUCCESS, 0, dataResponse);
    }

    //
    // GETTERS
    //


    public RESPONSE_STATUS getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Object getData() {
        return data;
    }


    @Override
    public String toString() {
        // data goes through string concatenation, so a null payload prints as null inside the
        // quotes.
        return "GGAsyncTaskResult{" +
                "status=" + status +
                ", errorCode=" + errorCode +
                ", data='" + data + '\'' +
                '}';
    }


    public enum RESPONSE_STATUS {

        SUCCESS,
        ERROR,
        ERROR_NO_CONECTION;
    }

}
