/* Small working replacement of the outside cms.service framework, which cannot be had: only the members this project calls. */
package cms.service.jdbc;

/** The SQL type of a column, as the DAOs name it beside each field. */
public class DataType {
	public static final String VARCHAR = "varchar", INTEGER = "integer", NUMBER = "number", DATE = "date", RAW = "raw";
}
