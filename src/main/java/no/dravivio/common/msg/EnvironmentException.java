package no.dravivio.common.msg;

/**
 * Unchecked failure caused by the configuration or the environment.
 */
public class EnvironmentException extends AxxException {

    /**
     * Unchecked, like its base, so no throws clause is needed.
     */
    public EnvironmentException(String message) {
        super(message);
    }
}
