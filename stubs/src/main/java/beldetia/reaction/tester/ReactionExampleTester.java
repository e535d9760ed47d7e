/*
 * Stand-in for the outside toolkit's reaction example tester: runs the reactants of each example reaction through the
 * Reactor stand-in (products, all of them) and compares the products by canonical SMILES with the example's products. An
 * example passes when one result gives exactly its products. Examples are read from the reaction's EXAMPLE property (a
 * whole mrv document of example reactions, as the editors write it).
 */
package beldetia.reaction.tester;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

import beldetia.formats.MolImporter;
import beldetia.reaction.ConcurrentReactorProcessor;
import beldetia.reaction.Reactor;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.util.iterator.MoleculeIterator;
import beldetia.util.iterator.MoleculeIteratorFactory;

/**
 * Tests reactions against their examples.
 */
public class ReactionExampleTester {

    /**
     * Tests the examples in the reaction's EXAMPLE property; the report names each failing example and, when verbose,
     * each passing one too.
     */
    public static String testReactionExamples(Molecule reaction, boolean verbose) {
        List<RxnMolecule> examples = new ArrayList<>();
        String text = reaction.getProperty("EXAMPLE");
        if (text == null || text.isBlank()) {
            return name(reaction) + ": no examples.\n";
        }
        StringBuilder report = new StringBuilder();
        try {
            MolImporter importer = new MolImporter(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
            for (Molecule m = importer.read(); m != null; m = importer.read()) {
                examples.add(RxnMolecule.getReaction(m));
            }
        } catch (Exception e) {
            return name(reaction) + ": the examples cannot be read: " + e.getMessage() + "\n";
        }
        int failed = 0;
        for (int i = 0; i < examples.size(); i++) {
            String failure = test(reaction, examples.get(i), true, false);
            if (failure != null) {
                failed++;
                report.append("  Example ").append(i + 1).append(" FAILED: ").append(failure).append('\n');
            } else if (verbose) {
                report.append("  Example ").append(i + 1).append(" passed\n");
            }
        }
        return name(reaction) + ": " + (examples.size() - failed) + " of " + examples.size() + " examples passed.\n" + report;
    }

    /** Tests the examples of every reaction of the library. */
    public static String testReactionExamples(MoleculeIterator reactions) {
        StringBuilder report = new StringBuilder();
        while (reactions.hasNext()) {
            report.append(testReactionExamples(reactions.next(), false));
        }
        return report.length() == 0 ? "No reactions.\n" : report.toString();
    }

    /**
     * Tests the given examples of the reaction: null when all pass, else the failures. With details the failure text
     * gives the expected and the obtained products; with reverse the examples are run from their products back.
     */
    public static String testReactionExamples(RxnMolecule reaction, List<RxnMolecule> examples, boolean details, boolean reverse) {
        StringBuilder failures = new StringBuilder();
        for (int i = 0; i < examples.size(); i++) {
            String failure = test(reaction, examples.get(i), details, reverse);
            if (failure != null) {
                failures.append("Example ").append(i + 1).append(": ").append(failure).append('\n');
            }
        }
        return failures.length() == 0 ? null : failures.toString();
    }

    /** Runs one example: null when it passes, else why not. */
    private static String test(Molecule reaction, RxnMolecule example, boolean details, boolean reverse) {
        if (example == null) {
            return "not a reaction";
        }
        try {
            List<Molecule> in = new ArrayList<>();
            List<Molecule> out = new ArrayList<>();
            for (int i = 0; i < example.getReactantCount(); i++) {
                (reverse ? out : in).add(example.getReactant(i));
            }
            for (int i = 0; i < example.getProductCount(); i++) {
                (reverse ? in : out).add(example.getProduct(i));
            }
            Reactor reactor = new Reactor();
            reactor.setReaction(reaction);
            reactor.setReverse(reverse);
            ConcurrentReactorProcessor processor = new ConcurrentReactorProcessor();
            processor.setReactor(reactor);
            MoleculeIterator[] iterators = new MoleculeIterator[in.size()];
            for (int i = 0; i < iterators.length; i++) {
                iterators[i] = MoleculeIteratorFactory.createMoleculeIterator(List.of(in.get(i)));
            }
            processor.setReactantIterators(iterators, 0);
            String expected = smiles(out.toArray(new Molecule[0]));
            List<String> obtained = new ArrayList<>();
            for (Molecule[] result : processor.reactNext()) {
                obtained.add(smiles(result));
            }
            if (obtained.contains(expected)) {
                return null;
            }
            return !details ? "other products" : "expected " + expected + ", got " + (obtained.isEmpty() ? "no reaction" : String.join(" or ", obtained));
        } catch (Exception e) {
            return "error: " + e.getMessage();
        }
    }

    /** Sorted canonical SMILES (aromatic, so that Kekule forms agree) of the molecules, joined with '.'. */
    private static String smiles(Molecule[] molecules) throws CDKException {
        SmilesGenerator g = new SmilesGenerator(SmiFlavor.Canonical | SmiFlavor.UseAromaticSymbols);
        String[] smiles = new String[molecules.length];
        for (int i = 0; i < smiles.length; i++) {
            IAtomContainer c = molecules[i].clone().getAtomContainer();
            new Aromaticity(ElectronDonation.daylight(), Cycles.all()).apply(c);
            smiles[i] = g.create(c);
        }
        Arrays.sort(smiles);
        return String.join(".", smiles);
    }

    private static String name(Molecule reaction) {
        String name = reaction.getProperty("NAME");
        return name == null ? "Reaction" : name;
    }
}
