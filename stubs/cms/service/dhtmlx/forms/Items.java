/* Small working replacement of the outside cms.service framework, which cannot be had: only the members this project calls. */
package cms.service.dhtmlx.forms;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

/** A DHTMLX form answer: the item elements that TemplateUtility builds. */
@XmlRootElement(name = "items")
@XmlAccessorType(XmlAccessType.FIELD)
public class Items {
	@XmlAnyElement
	public ArrayList<org.w3c.dom.Element> content = new ArrayList<org.w3c.dom.Element>();
}
