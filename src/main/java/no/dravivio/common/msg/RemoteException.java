package no.dravivio.common.msg;

/**
 * Unchecked failure of a call to another process.
 */
public class RemoteException extends AxxException {

    /**
     * Unchecked, like its base, so no throws clause is needed.
     */
    public RemoteException(String message) {
        super(message);
    }
}
