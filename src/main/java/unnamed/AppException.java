/*
 * Checked exception that carries only a message string, passed straight to Exception.
 */
package unnamed;

public class AppException extends Exception{
    public AppException(String s){
        super(s);
    }

}
