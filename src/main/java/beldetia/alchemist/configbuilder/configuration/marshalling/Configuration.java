package beldetia.alchemist.configbuilder.configuration.marshalling;

import java.io.Reader;
import java.io.Serializable;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Class Configuration: the root of an element definition file, holding the list of the
 * available configuration elements.
 */
@Deprecated
public class Configuration implements Serializable {

    private ElementList _elementList;

    public Configuration() {
        super();
    }

    /**
     * Returns the value of field 'elementList'.
     *
     * @return the value of field 'elementList'.
     */
    public ElementList getElementList() {
        return this._elementList;
    }

    /**
     * Sets the value of field 'elementList'.
     *
     * @param elementList the value of field 'elementList'.
     */
    public void setElementList(final ElementList elementList) {
        this._elementList = elementList;
    }

    /**
     * Method unmarshal.
     *
     * @param reader
     * @return the unmarshaled
     *         beldetia.alchemist.configbuilder.configuration.marshalling.Configuration
     */
    public static Configuration unmarshal(final Reader reader)
            throws MarshalException, ValidationException {
        return (Configuration) Unmarshaller.unmarshal(Configuration.class, reader);
    }
}
