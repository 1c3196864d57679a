/* Small working replacement of the outside cms.service framework, which cannot be had: only the members this project calls. */
package cms.service.exceptions;

public class AuthenticationException extends Exception {
	public AuthenticationException(String message) {
		super(message);
	}
}
