/* Small working replacement of the outside cms.service framework, which cannot be had: only the members this project calls. */
package cms.service.exceptions;

public class DaoException extends Exception {
	public DaoException(String message) {
		super(message);
	}

	public DaoException(String message, String className) {
		super(message + " (" + className + ")");
	}
}
