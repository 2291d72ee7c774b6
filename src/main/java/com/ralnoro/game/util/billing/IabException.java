package com.ralnoro.game.util.billing;

/**
 * Exception thrown when something went wrong with in-app billing.
 *
 * An IabException has associated with it an IabResult representing
 * the failure that caused the exception to be thrown.
 */
public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    /**
     * Every constructor funnels here, so the exception message is always the result's message and
     * getResult() never returns a different result than the one passed in.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IabResult (and status code) that led to this exception being thrown. */
    public IabResult getResult() { return mResult; }
}
