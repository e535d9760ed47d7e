/*
 * Stand-in for the outside toolkit's molecule exporter, writing through CDK. Formats (options after ':' are ignored
 * except "V3" for mol): smiles, cxsmiles, smarts, cxsmarts (SMARTS of query structures, else SMILES; no CX block),
 * abbrevgroup (stand-in: the group's SMILES on one line), mol, sdf, rxn (always V2000: CDK has no V3000 RXN writer),
 * rdf (with $DTYPE/$DATUM fields) and the stand-in mrv XML: an &lt;mrvdoc&gt; holding one &lt;record&gt; per molecule
 * with its molfile or RXN text in &lt;structure&gt; and each property as &lt;property name="…"&gt;; line breaks are
 * escaped so every record is one line. Reactions written to mol or sdf become one molfile of all components. Any other
 * format raises an IOException naming it. close() may come from another thread while records are written (to stop a
 * run): it ends the output once, and later writes return false.
 */
package beldetia.formats;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IReaction;
import org.openscience.cdk.io.IChemObjectWriter;
import org.openscience.cdk.io.MDLRXNWriter;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.io.MDLV3000Writer;
import org.openscience.cdk.isomorphism.matchers.IQueryAtom;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smarts.Smarts;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

public class MolExporter {

    public static final int FILTER_DIM0 = 1;

    private static final List<String> FORMATS = List.of("smiles", "cxsmiles", "smarts", "cxsmarts", "abbrevgroup", "mol", "sdf", "rxn", "rdf", "mrv");

    /** File extensions that name a format (a document's format is taken from its extension). */
    private static final Map<String, String> EXTENSIONS = Map.of("smi", "smiles", "cxsmi", "cxsmiles", "sma", "smarts", "cxsma", "cxsmarts", "mdl", "mol", "sd", "sdf", "rd", "rdf");

    private static final String MRV_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<mrvdoc>\n";

    private final Writer out;

    private final String format;

    private final String options;

    private int count;

    private boolean clean;

    private boolean closed;

    public MolExporter(OutputStream out, String format) throws IOException {
        if (format == null) {
            throw new IOException("No output format given");
        }
        int colon = format.indexOf(':');
        String name = (colon < 0 ? format : format.substring(0, colon)).toLowerCase();
        this.format = EXTENSIONS.getOrDefault(name, name);
        this.options = colon < 0 ? "" : format.substring(colon + 1);
        if (!FORMATS.contains(this.format)) {
            throw new IOException("Unsupported output format: " + format);
        }
        this.out = new OutputStreamWriter(out, StandardCharsets.UTF_8);
    }

    /** Calculates 2D coordinates for molecules written without coordinates. */
    public void setClean(int dim, String opts, int filter) {
        clean = true;
    }

    /** Writes a record; after close (which another thread may call to stop a run) nothing is written and false returned. */
    public synchronized boolean write(Molecule m) throws IOException {
        if (closed) {
            return false;
        }
        if (clean && m.getDim() == 0) {
            m = m.clone();
            m.clean(2, null);
        }
        try {
            out.write(text(m));
            // each record reaches the stream when written (callers read an in-memory stream before close)
            out.flush();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot write " + format + ": " + e.getMessage(), e);
        }
        count++;
        return true;
    }

    public synchronized void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        if (format.equals("mrv")) {
            out.write((count == 0 ? MRV_HEADER : "") + "</mrvdoc>\n");
        }
        out.close();
    }

    public static String exportToFormat(Molecule m, String format) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        MolExporter exporter = new MolExporter(bytes, format);
        exporter.write(m);
        exporter.close();
        String s = bytes.toString(StandardCharsets.UTF_8);
        return s.indexOf('\n') == s.length() - 1 ? s.substring(0, s.length() - 1) : s;
    }

    private String text(Molecule m) throws Exception {
        StringBuilder s = new StringBuilder();
        switch (format) {
        case "mol":
            return (count > 0 ? "$$$$\n" : "") + molfile(m);
        case "sdf":
            s.append(molfile(m));
            for (int i = 0; i < m.getPropertyCount(); i++) {
                String key = m.getPropertyKey(i);
                String value = m.getProperty(key);
                s.append(">  <").append(key).append(">\n").append((value.endsWith("\n") ? value + " " : value).replaceAll("(?m)^$", " ")).append("\n\n");
            }
            return s.append("$$$$\n").toString();
        case "rxn":
            return rxnfile(m);
        case "rdf":
            if (count == 0) {
                s.append("$RDFILE 1\n$DATM    ").append(LocalDateTime.now().format(DateTimeFormatter.ofPattern("MM/dd/yy HH:mm"))).append('\n');
            }
            s.append(m.isReaction() ? "$RFMT\n" + rxnfile(m) : "$MFMT\n" + molfile(m));
            for (int i = 0; i < m.getPropertyCount(); i++) {
                String key = m.getPropertyKey(i);
                s.append("$DTYPE ").append(key).append("\n$DATUM ").append(m.getProperty(key)).append('\n');
            }
            return s.toString();
        case "mrv":
            s.append(count == 0 ? MRV_HEADER : "").append("<record><structure>").append(escape(m.isReaction() ? rxnfile(m) : molfile(m))).append("</structure>");
            for (int i = 0; i < m.getPropertyCount(); i++) {
                String key = m.getPropertyKey(i);
                s.append("<property name=\"").append(escape(key)).append("\">").append(escape(m.getProperty(key))).append("</property>");
            }
            return s.append("</record>\n").toString();
        default:
            return line(m) + "\n";
        }
    }

    private String line(Molecule m) throws Exception {
        IAtomContainer c = m.getAtomContainer();
        if (format.endsWith("smarts") && !c.isEmpty() && c.getAtom(0) instanceof IQueryAtom) {
            return Smarts.generate(c);
        }
        SmilesGenerator g = new SmilesGenerator((format.equals("cxsmiles") ? SmiFlavor.CxSmiles : SmiFlavor.Default) | SmiFlavor.AtomAtomMap);
        return m.isReaction() ? g.create(reaction(m)) : g.create(c);
    }

    private String molfile(Molecule m) throws Exception {
        StringWriter w = new StringWriter();
        try (IChemObjectWriter writer = options.contains("V3") ? new MDLV3000Writer(w) : new MDLV2000Writer(w)) {
            writer.write(m.getAtomContainer());
        }
        return w.toString();
    }

    private static String rxnfile(Molecule m) throws Exception {
        StringWriter w = new StringWriter();
        try (MDLRXNWriter writer = new MDLRXNWriter(w)) {
            writer.write(reaction(m));
        }
        return w.toString();
    }

    /** A CDK reaction of the components; a plain molecule becomes the single reactant. */
    private static IReaction reaction(Molecule m) {
        IReaction r = SilentChemObjectBuilder.getInstance().newReaction();
        RxnMolecule rxn = RxnMolecule.getReaction(m);
        if (rxn == null) {
            r.addReactant(m.getAtomContainer());
            return r;
        }
        for (int i = 0; i < rxn.getReactantCount(); i++) {
            r.addReactant(rxn.getReactant(i).getAtomContainer());
        }
        for (int i = 0; i < rxn.getProductCount(); i++) {
            r.addProduct(rxn.getProduct(i).getAtomContainer());
        }
        return r;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\n", "&#10;").replace("\r", "&#13;");
    }
}
