/*
 * Wraps a list of ParameterCategory values so JAXB can read and write it as a categories root
 * element with one category child per entry.
 */
package it.caen.compass.model.parameters;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="categories")
@XmlAccessorType(XmlAccessType.FIELD)
public class ParameterCategoryList {

    @XmlElement(name="category")
    private List<ParameterCategory> categories;

    /**
     * JAXB needs this no-argument constructor when unmarshalling, and the list stays null until it
     * is set.
     */
    public ParameterCategoryList() {
    }

    public ParameterCategoryList(List<ParameterCategory> categories) {
	this.categories = categories;
    }

    public List<ParameterCategory> getCategories() {
	return categories;
    }

    public void setCategories(List<ParameterCategory> categories) {
	this.categories = categories;
    }

}
