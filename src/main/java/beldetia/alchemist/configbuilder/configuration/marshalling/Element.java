package beldetia.alchemist.configbuilder.configuration.marshalling;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class Element.
 */
@Deprecated
@SuppressWarnings({"UseOfObsoleteCollectionType", "ReturnOfCollectionOrArrayField", "ParameterHidesMemberVariable", "MethodDoesntCallSuperMethod"})
public class Element implements Serializable {

    private String _id;

    // These defaults are assigned again in the constructor, so both places must keep the same
    // values.
    private String _className = "beldetia.alchemist.configbuilder.BasicConfigElement";

    private String _editorClass = "beldetia.alchemist.configbuilder.BasicConfigElementEditor";

    // tags starts as an empty string, not null. id, name, tooltip, helpText and licenseName start
    // as null.
    private String _tags = "";

    private String _name;

    private String _tooltip;

    private String _helpText;

    private String _licenseName;

    // Castor unmarshalling needs this public no-argument constructor.
    public Element() {
        super();
        setClassName("beldetia.alchemist.configbuilder.BasicConfigElement");
        setEditorClass("beldetia.alchemist.configbuilder.BasicConfigElementEditor");
        setTags("");
    }

    /**
     * Returns the value of field 'className'.
     *
     * @return the value of field 'className'.
     */
    public String getClassName() {
        return this._className;
    }

    /**
     * Returns the value of field 'editorClass'.
     *
     * @return the value of field 'editorClass'.
     */
    public String getEditorClass() {
        return this._editorClass;
    }

    /**
     * Returns the value of field 'id'.
     *
     * @return the value of field 'id'.
     */
    public String getId() {
        return this._id;
    }

    /**
     * Returns the value of field 'tags'.
     *
     * @return the value of field 'tags'.
     */
    public String getTags() {
        return this._tags;
    }

    /**
     * Returns the value of field 'name' (the name shown for the element), or null.
     *
     * @return the value of field 'name'.
     */
    public String getName() {
        return this._name;
    }

    /**
     * Returns the value of field 'tooltip', or null.
     *
     * @return the value of field 'tooltip'.
     */
    public String getTooltip() {
        return this._tooltip;
    }

    /**
     * Returns the value of field 'helpText', or null.
     *
     * @return the value of field 'helpText'.
     */
    public String getHelpText() {
        return this._helpText;
    }

    /**
     * Returns the value of field 'licenseName' (the licence the element needs), or null.
     *
     * @return the value of field 'licenseName'.
     */
    public String getLicenseName() {
        return this._licenseName;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Any schema violation becomes false and its detail is dropped. Call validate() to get the
        // reason.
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

    // Sends SAX events to the handler instead of writing text.
    public void marshal(final ContentHandler handler)
            throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'className'.
     *
     * @param className the value of field 'className'.
     */
    public void setClassName(final String className) {
        this._className = className;
    }

    /**
     * Sets the value of field 'editorClass'.
     *
     * @param editorClass the value of field 'editorClass'.
     */
    public void setEditorClass(final String editorClass) {
        this._editorClass = editorClass;
    }

    /**
     * Sets the value of field 'id'.
     *
     * @param id the value of field 'id'.
     */
    public void setId(final String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'name'.
     *
     * @param name the value of field 'name'.
     */
    public void setName(final String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'tooltip'.
     *
     * @param tooltip the value of field 'tooltip'.
     */
    public void setTooltip(final String tooltip) {
        this._tooltip = tooltip;
    }

    /**
     * Sets the value of field 'helpText'.
     *
     * @param helpText the value of field 'helpText'.
     */
    public void setHelpText(final String helpText) {
        this._helpText = helpText;
    }

    /**
     * Sets the value of field 'licenseName'.
     *
     * @param licenseName the value of field 'licenseName'.
     */
    public void setLicenseName(final String licenseName) {
        this._licenseName = licenseName;
    }

    /**
     * Sets the value of field 'tags'.
     *
     * @param tags the value of field 'tags'.
     */
    public void setTags(final String tags) {
        // Passing null replaces the empty-string default, and null is then stored as is.
        this._tags = tags;
    }

    /**
     * Method unmarshal.
     *
     * @param reader
     * @return the unmarshaled
     *         beldetia.alchemist.configbuilder.configuration.marshalling.Element
     */
    public static Element unmarshal(final Reader reader)
            throws MarshalException, ValidationException {
        // The cast holds because Element.class is given to Castor as the target type.
        return (Element) Unmarshaller.unmarshal(Element.class, reader);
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
        // A new Validator is built on every call; nothing is cached between validations.
        validator.validate(this);
    }
}
