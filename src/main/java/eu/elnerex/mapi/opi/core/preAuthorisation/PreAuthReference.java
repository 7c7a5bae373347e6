/*
 * Holds a pre-authorisation reference as XML. Version is an optional attribute and authReference
 * is the element's text, mapped for both the Simple XML and the JAXB annotations. Lombok generates
 * fluent getters version() and authReference().
 */
package eu.elnerex.mapi.opi.core.preAuthorisation;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.javax.xml.bind.annotation.XmlValue;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Text;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Accessors(fluent = true)
public class PreAuthReference {

    @Attribute(name = "Version", required = false)
    @XmlAttribute(name = "Version")
    private String version;

    @Text(required = false)
    @XmlValue
    private String authReference;
}
