package vallelin.sdk.rest.models;

/**
 * The requirements of a permission strategy; the server's reply carries them, nothing reads them
 * yet.
 */
public class Requirement {
}
