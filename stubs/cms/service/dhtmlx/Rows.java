/* Small working replacement of the outside cms.service framework, which cannot be had: only the members this project calls. */
package cms.service.dhtmlx;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/** A DHTMLX grid answer: userdata, then the head and rows elements that TemplateUtility builds. */
@XmlRootElement(name = "rows")
@XmlAccessorType(XmlAccessType.FIELD)
public class Rows {
	@SuppressWarnings("rawtypes")
	@XmlElement(name = "userdata", type = Userdata.class)
	private ArrayList userdata = new ArrayList();
	@XmlAnyElement
	public ArrayList<org.w3c.dom.Element> content = new ArrayList<org.w3c.dom.Element>();

	@SuppressWarnings("rawtypes")
	public ArrayList getUserdata() {
		return userdata;
	}

	@SuppressWarnings("rawtypes")
	public void setUserdata(ArrayList userdata) {
		this.userdata = userdata;
	}
}
