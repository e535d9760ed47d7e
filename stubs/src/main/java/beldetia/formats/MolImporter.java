/*
 * Stand-in for the outside toolkit's molecule importer. Reads the whole input into memory (so records can be sought on
 * any stream), detects the format from the content and splits it into records: stand-in mrv XML (one record element
 * each, see MolExporter), RDF ($RDFILE, data fields as $DTYPE/$DATUM, values run until the next $DTYPE), RXN, molfile
 * / SDF (data items end at an empty line; a line holding one space is an empty value line), and one SMILES / CXSMILES
 * structure per line ('>' makes it a reaction), SMARTS / CXSMARTS when SMILES parsing fails. Records are parsed by CDK
 * when read.
 */
package beldetia.formats;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.ReactionRole;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.ConnectivityChecker;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IReaction;
import org.openscience.cdk.io.ISimpleChemObjectReader;
import org.openscience.cdk.io.MDLRXNV2000Reader;
import org.openscience.cdk.io.MDLRXNV3000Reader;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.io.MDLV3000Reader;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smarts.Smarts;
import org.openscience.cdk.smiles.SmilesParser;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

public class MolImporter {

    private final File file;

    private final String text;

    private final List<int[]> records = new ArrayList<>();

    private final String format;

    private int next;

    private int seen;

    public MolImporter(InputStream in) throws IOException {
        this(null, in);
    }

    /**
     * The opts argument is ignored here and the format is always detected from the content, unlike
     * the toolkit's importer, which takes the input format and its options from this string.
     */
    public MolImporter(File file, String opts) throws IOException {
        this(file, new FileInputStream(file));
    }

    private MolImporter(File file, InputStream in) throws IOException {
        this.file = file;
        try (in) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\r\n", "\n");
        }
        format = split();
    }

    /** Parses one structure (or reaction) from text in any supported format; blank text gives an empty molecule. */
    public static Molecule importMol(String text) throws IOException {
        Molecule m = new MolImporter(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).read();
        return m == null ? new Molecule() : m;
    }

    private String split() throws IOException {
        String t = text.stripLeading();
        if (t.startsWith("<") && t.contains("<mrvdoc>")) {
            Matcher m = Pattern.compile("(?s)<record>.*?</record>").matcher(text);
            while (m.find()) {
                add(m.start(), m.end());
            }
            return "mrv";
        } else if (t.startsWith("$RDFILE")) {
            splitAt("^\\$[RM]FMT.*\\n?", false);
            records.remove(0);
            return "rdf";
        } else if (t.startsWith("$RXN")) {
            splitAt("^\\$RXN", true);
            return "rxn";
        } else if (t.contains("M  END")) {
            splitAt("^\\$\\$\\$\\$.*\\n?", false);
            return text.contains("$$$$") ? "sdf" : "mol";
        }
        splitAt("\\n", false);
        if (records.isEmpty()) {
            return "smiles";
        }
        String line = record(0).trim();
        String cx = line.contains("|") ? "cx" : "";
        try {
            parseSmiles(line);
            return cx + "smiles";
        } catch (CDKException e) {
            if (!parseSmarts(SilentChemObjectBuilder.getInstance().newAtomContainer(), line)) {
                throw new IOException("Unrecognized structure format: " + e.getMessage());
            }
            return cx + "smarts";
        }
    }

    /** Records lie between the separators; with keep the separator begins the next record. */
    private void splitAt(String separator, boolean keep) {
        Matcher m = Pattern.compile(separator, Pattern.MULTILINE).matcher(text);
        int start = 0;
        while (m.find()) {
            add(start, m.start());
            start = keep ? m.start() : m.end();
        }
        add(start, text.length());
    }

    private void add(int start, int end) {
        if (!text.substring(start, end).isBlank()) {
            records.add(new int[] {start, end});
        }
    }

    private String record(int i) {
        return text.substring(records.get(i)[0], records.get(i)[1]);
    }

    /** The next record (an RxnMolecule for reactions), or null at the end. */
    public Molecule read() throws IOException {
        if (!skipRecord()) {
            return null;
        }
        String rec = record(next - 1);
        try {
            switch (format) {
            case "mrv":
                return parseMrv(rec);
            case "rdf":
                return parseRdf(rec);
            case "rxn":
                return reaction(readRxn(rec));
            case "sdf":
            case "mol":
                return parseSdf(rec);
            default:
                return parseLine(rec.trim());
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot read record " + next + ": " + e.getMessage(), e);
        }
    }

    public boolean skipRecord() {
        if (next >= records.size()) {
            return false;
        }
        seen = Math.max(seen, ++next);
        return true;
    }

    /**
     * The monitor is ignored here, unlike the toolkit's importer, which reports seeking progress
     * to it.
     */
    public void seekRecord(int index, Object monitor) {
        next = index;
    }

    public MDocument nextDoc() throws IOException {
        Molecule m = read();
        return m == null ? null : new MDocument(m);
    }

    /** Number of records seen so far. */
    public int getRecordCountMax() {
        return seen;
    }

    /** Position (in characters) of the next record. */
    public long tell() {
        return next < records.size() ? records.get(next)[0] : text.length();
    }

    public File getFile() {
        return file;
    }

    public String getFormat() {
        return format;
    }

    public void close() throws IOException {
        // the input was read and closed in the constructor
    }

    private static Molecule parseSdf(String rec) throws Exception {
        int end = rec.indexOf('\n', rec.indexOf("M  END"));
        end = end < 0 ? rec.length() : end + 1;
        Molecule m = new Molecule(readMol(rec.substring(0, end)));
        String key = null;
        StringBuilder value = new StringBuilder();
        for (String line : (rec.substring(end) + "\n").split("\n", -1)) {
            if (key == null && line.startsWith(">")) {
                key = line.substring(line.indexOf('<') + 1, line.indexOf('>', line.indexOf('<')));
                value.setLength(0);
            } else if (key != null && line.isEmpty()) {
                m.setProperty(key, value.length() == 0 ? "" : value.substring(1));
                key = null;
            } else if (key != null) {
                value.append('\n').append(line.equals(" ") ? "" : line);
            }
        }
        return m;
    }

    private static Molecule parseRdf(String rec) throws Exception {
        String[] fields = rec.split("(?m)^\\$DTYPE ?");
        Molecule m = fields[0].startsWith("$RXN") ? reaction(readRxn(fields[0])) : new Molecule(readMol(fields[0]));
        for (int i = 1; i < fields.length; i++) {
            int nl = fields[i].indexOf('\n');
            String value = fields[i].substring(nl + 1).replaceFirst("^\\$DATUM ?", "");
            m.setProperty(fields[i].substring(0, nl).trim(), value.endsWith("\n") ? value.substring(0, value.length() - 1) : value);
        }
        return m;
    }

    private static Molecule parseMrv(String rec) throws Exception {
        Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(rec))).getDocumentElement();
        String s = e.getElementsByTagName("structure").item(0).getTextContent();
        Molecule m = s.startsWith("$RXN") ? reaction(readRxn(s)) : new Molecule(readMol(s));
        NodeList props = e.getElementsByTagName("property");
        for (int i = 0; i < props.getLength(); i++) {
            m.setProperty(((Element) props.item(i)).getAttribute("name"), props.item(i).getTextContent());
        }
        return m;
    }

    private static Molecule parseSmiles(String line) throws CDKException {
        SmilesParser sp = new SmilesParser(SilentChemObjectBuilder.getInstance());
        sp.setStrict(true);
        return line.contains(">") ? reaction(sp.parseReactionSmiles(line)) : new Molecule(sp.parseSmiles(line));
    }

    /** CDK's SMARTS parser throws on some unfinished text (an open '['): that is text it can't read too. */
    private static boolean parseSmarts(IAtomContainer q, String line) {
        try {
            return Smarts.parse(q, line);
        } catch (RuntimeException ex) {
            return false;
        }
    }

    private static Molecule parseLine(String line) throws CDKException {
        try {
            return parseSmiles(line);
        } catch (CDKException e) {
            IAtomContainer q = SilentChemObjectBuilder.getInstance().newAtomContainer();
            if (!parseSmarts(q, line)) {
                throw e;
            } else if (!line.contains(">")) {
                return new Molecule(q);
            }
            IReaction r = SilentChemObjectBuilder.getInstance().newReaction();
            for (IAtomContainer c : ConnectivityChecker.partitionIntoMolecules(q).atomContainers()) {
                Object role = c.getAtom(0).getProperty(CDKConstants.REACTION_ROLE);
                if (role == ReactionRole.Reactant) {
                    r.addReactant(c);
                } else if (role == ReactionRole.Product) {
                    r.addProduct(c);
                }
            }
            return reaction(r);
        }
    }

    private static IAtomContainer readMol(String s) throws Exception {
        try (ISimpleChemObjectReader r = s.contains("V3000") ? new MDLV3000Reader(new StringReader(s)) : new MDLV2000Reader(new StringReader(s))) {
            return r.read(SilentChemObjectBuilder.getInstance().newAtomContainer());
        }
    }

    private static IReaction readRxn(String s) throws Exception {
        try (ISimpleChemObjectReader r = s.lines().findFirst().orElse("").contains("V3000") ? new MDLRXNV3000Reader(new StringReader(s)) : new MDLRXNV2000Reader(new StringReader(s))) {
            return r.read(SilentChemObjectBuilder.getInstance().newReaction());
        }
    }

    /** Reactants and products of a CDK reaction as an RxnMolecule (agents are dropped). */
    private static RxnMolecule reaction(IReaction r) {
        RxnMolecule m = new RxnMolecule();
        r.getReactants().atomContainers().forEach(c -> m.addComponent(new Molecule(c), 0));
        r.getProducts().atomContainers().forEach(c -> m.addComponent(new Molecule(c), 1));
        return m;
    }
}
