/* Small working replacement of the outside cms.service framework, which cannot be had: only the members this project calls. */
package cms.service.dhtmlx;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/** One userdata element of a grid: its values joined by ",". */
@XmlRootElement(name = "userdata")
public class Userdata {
	@XmlAttribute
	public String name;
	@XmlValue
	public String value;

	public Userdata() {
	}

	public Userdata(String name, List<?> values) {
		this.name = name;
		StringBuilder sb = new StringBuilder();
		for (Object v : values) {
			if (sb.length() > 0) sb.append(',');
			sb.append(v);
		}
		this.value = sb.toString();
	}
}
