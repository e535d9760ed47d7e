package beldetia.alchemist.configbuilder.configuration.marshalling;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class ElementList.
 */
@Deprecated
@SuppressWarnings({"UseOfObsoleteCollectionType", "ReturnOfCollectionOrArrayField", "ParameterHidesMemberVariable", "MethodDoesntCallSuperMethod"})
public class ElementList implements Serializable{

    // Vector synchronizes each single call. Sequences such as a bounds check followed by get are
    // not atomic as a whole.
    private final Vector<Element> _elementList =
            new Vector<>();

    public void addElement(final Element vElement)
            throws IndexOutOfBoundsException {
        // Appends at the end. Null is accepted, since Vector allows null entries.
        _elementList.addElement(vElement);
    }

    public void addElement(final int index, final Element vElement)
            throws IndexOutOfBoundsException {
        // Inserts at index and shifts later elements up. index may equal the size, which appends;
        // any value outside 0..size throws ArrayIndexOutOfBoundsException.
        _elementList.add(index, vElement);
    }

    public Enumeration<? extends Element> enumerateElement() {
        // The Enumeration reads the live vector and is not fail-fast, so changes made while it is
        // in use show through.
        return _elementList.elements();
    }


    /**
     * Method getElement.
     *
     * @param index
     * @return the value of the returned Element
     * @throws IndexOutOfBoundsException if the index given is outside the
     *                                   bounds of the collection
     */
    public Element getElement(final int index) throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index >= _elementList.size()) {
            // With 3 elements, index 3 fails and the message gives the range [0..2]. On an empty
            // list the message reads [0..-1].
            throw new IndexOutOfBoundsException("getElement: Index value '" + index + "' not in range [0.." + (_elementList.size() - 1) + "]");
        }

        return _elementList.get(index);
    }

    /**
     * Method getElement.Returns the contents of the collection in an Array.  <p>Note: Just in case
     * the collection contents are changing in another thread, we pass a 0-length Array of the correct
     * type into the API call.  This way we <i>know</i> that the Array returned is of exactly the correct
     * length.
     *
     * @return this collection as an Array
     */
    public Element[] getElement() {
        return _elementList.toArray(new Element[0]);
    }

    /**
     * Method getElementCount.
     *
     * @return the size of this collection
     */
    public int getElementCount() {
        return _elementList.size();
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     * @throws org.exolab.castor.xml.ValidationException
     *                   if this object is an invalid instance according
     *                   to the schema
     * @throws org.exolab.castor.xml.MarshalException
     *                   if object is null or if any SAXException is
     *                   thrown during marshaling
     */
    public void marshal(final Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(final ContentHandler handler)
            throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void removeAllElement() {
        _elementList.clear();
    }

    public boolean removeElement(final Element vElement) {
        // Removes only the first entry that is equal by equals(), and returns false if none
        // matches.
        return _elementList.remove(vElement);
    }

    public Element removeElementAt(final int index) {
        // Has no bounds check of its own, so an out-of-range index throws Vector's
        // ArrayIndexOutOfBoundsException without the range message.
        return _elementList.remove(index);
    }

    /**
     * Method setElement.
     *
     * @param index
     * @param vElement
     * @throws IndexOutOfBoundsException if the index given is outside the
     *                                   bounds of the collection
     */
    public void setElement(final int index, final Element vElement)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index >= _elementList.size()) {
            throw new IndexOutOfBoundsException("setElement: Index value '" + index + "' not in range [0.." + (_elementList.size() - 1) + "]");
        }

        _elementList.set(index, vElement);
    }

    /**
     * Method setElement.
     *
     * @param vElementArray
     */
    public void setElement(final Element[] vElementArray) {
        //-- copy array
        _elementList.clear();

        // The list is cleared before copying, so a null array throws after the old contents are
        // already gone. Later changes to the array do not reach the list.
        for (int i = 0; i < vElementArray.length; i++) {
            _elementList.add(vElementArray[i]);
        }
    }

    /**
     * Method unmarshal.
     *
     * @param reader
     * @return the unmarshaled
     *         beldetia.alchemist.configbuilder.configuration.marshalling.ElementList
     */
    public static ElementList unmarshal(final Reader reader)
            throws MarshalException, ValidationException {
        // The cast holds because ElementList.class is given to Castor as the target type.
        return (ElementList) Unmarshaller.unmarshal(ElementList.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     *                                                   object is an invalid instance according
     *                                                   to the schema
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
