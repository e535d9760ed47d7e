/*
 * Stand-in for the outside toolkit's reactor: runs a reaction scheme on one set of reactants. The scheme's atom-mapped
 * reactants and products become a SMIRKS transform run by CDK (org.openscience.cdk.smirks), with hydrogens recomputed on
 * the changed atoms; setReverse runs it from the products to the reactants. Reactant i must match reactant template i.
 * Result types 0 (products), 1 (reactions) and 4 (one fused reaction), product indexes, ratio, unambiguous results
 * (setSingle), unsuccessful reactions, property copying and ID properties are honoured. The reaction rules (REACTIVITY,
 * SELECTIVITY, EXCLUDE, TOLERANCE properties of the scheme) are expressions in the toolkit's own language that nothing
 * here evaluates: they stay in the scheme and are not applied, so setIgnoreRules changes nothing. The mapping style and
 * the reaction centre mark are kept and not acted on: output reactions carry no atom maps or marks of their own.
 */
package beldetia.reaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openscience.cdk.AtomRef;
import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.ConnectivityChecker;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.isomorphism.Mappings;
import org.openscience.cdk.isomorphism.Transform;
import org.openscience.cdk.isomorphism.TransformOp;
import org.openscience.cdk.isomorphism.matchers.Expr;
import org.openscience.cdk.isomorphism.matchers.QueryAtom;
import org.openscience.cdk.isomorphism.matchers.QueryAtomContainer;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smarts.Smarts;
import org.openscience.cdk.smarts.SmartsPattern;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;
import org.openscience.cdk.smirks.Smirks;
import org.openscience.cdk.smirks.SmirksOption;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

/**
 * Runs a reaction scheme on reactants. Property copying: reactant i's property {@code source[i][k]} is copied to the
 * product property {@code target[i][k]}; the Map form maps a reactant index (0-based Integer) to a map of reactant
 * property pattern to product property name, each with one {@code *} standing for the same text. The product ID is the
 * reaction ID followed by the reactant IDs, separated by spaces. ID and copied property names are matched ignoring case.
 */
public class Reactor {

    /** Atom property holding the index of the reactant an atom comes from. */
    private static final String REACTANT_INDEX = "beldetia.reaction.Reactor:reactant";

    private RxnMolecule reaction;

    private boolean reverse;

    private PinnedTransform transform;

    /** Reactant template of each query atom of the transform, and the template map number of each. */
    private int[] queryTemplate;

    private int[] queryMap;

    private int mappingStyle;

    private boolean reactionCenterMark;

    private boolean showUnsuccessful;

    private boolean single;

    private int ignoreRules;

    private int resultType;

    private int[] ratio;

    private String[][] copySource;

    private String[][] copyTarget;

    private Map<?, ?> copyPatterns;

    private int[] productIndexes;

    private String reactionIdName;

    private String[] reactantIdNames;

    private String[] productIdNames;

    public void setReactionIDPropertyName(String name) {
        reactionIdName = name;
    }

    public void setComponentIDPropertyNames(String[] reactantIdFields, String[] productIdFields) {
        reactantIdNames = reactantIdFields;
        productIdNames = productIdFields;
    }

    /** Sets the scheme (an RxnMolecule with atom-mapped reactants and products). */
    public void setReaction(Molecule reaction) {
        if (!(reaction instanceof RxnMolecule)) {
            throw new IllegalArgumentException("Not a reaction");
        }
        this.reaction = (RxnMolecule) reaction;
        transform = null;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
        transform = null;
    }

    public void setOutputReactionMappingStyle(int style) {
        mappingStyle = style;
    }

    public void setReactionCenterMarkEnabled(boolean enabled) {
        reactionCenterMark = enabled;
    }

    /** Reactions that give no products are output too (reaction result types only), without products. */
    public void setShowUnsuccessfulReactions(boolean show) {
        showUnsuccessful = show;
    }

    /** Only unambiguous reactions (exactly one distinct result) give output. */
    public void setSingle(boolean single) {
        this.single = single;
    }

    public void setIgnoreRules(int rules) {
        ignoreRules = rules;
    }

    /** 0: the products, 1: a reaction per result, 4: one reaction holding each result's products fused. */
    public void setResultType(int type) {
        resultType = type;
    }

    /**
     * Reactant ratio, e.g. {1, 2}: the reactant with ratio 1 reacts again (as its product) with a new copy of the others,
     * up to the other value times (0: as often as it reacts).
     */
    public void setRatio(int[] ratio) {
        this.ratio = ratio;
    }

    public void setCopyReactantProperties(String[][] source, String[][] target) {
        copySource = source;
        copyTarget = target;
    }

    @SuppressWarnings("rawtypes")
    public void setCopyReactantProperties(Map patterns) {
        copyPatterns = patterns;
    }

    /** The products to output (1-based indexes of the scheme's products, in output order). */
    public void setProductIndexes(int[] indexes) {
        productIndexes = indexes;
    }

    /**
     * Reacts one reactant set: one array per result of the result type, empty if nothing reacts (unless unsuccessful
     * reactions are shown).
     */
    List<Molecule[]> react(Molecule[] reactants) throws CDKException {
        List<Molecule> templates = templates(false);
        if (reactants.length != templates.size()) {
            throw new IllegalArgumentException("The reaction needs " + templates.size() + " reactants, not " + reactants.length);
        }
        List<Molecule[]> sets = transform(reactants);
        int core = -1;
        int times = 1;
        for (int i = 0; ratio != null && i < ratio.length; i++) {
            if (ratio[i] == 1 && core < 0) {
                core = i;
            } else if (ratio[i] != 1) {
                times = ratio[i];
            }
        }
        for (int round = 1; core >= 0 && (times == 0 || round < times) && round <= reactants[core].getAtomCount(); round++) {
            Map<String, Molecule[]> next = new LinkedHashMap<>();
            for (Molecule[] set : sets) {
                Molecule[] again = reactants.clone();
                again[core] = coreProduct(set, core);
                if (again[core] != null) {
                    transform(again).forEach(s -> next.put(key(s), s));
                }
            }
            if (next.isEmpty()) {
                break;
            }
            sets = new ArrayList<>(next.values());
        }
        if (single && sets.size() > 1) {
            sets.clear();
        }
        List<Molecule[]> results = new ArrayList<>();
        List<Molecule> fused = new ArrayList<>();
        for (Molecule[] set : sets) {
            Molecule[] products = select(set);
            for (int j = 0; j < products.length; j++) {
                products[j].clean(2, null);
                decorate(products[j], reactants, j);
            }
            if (resultType == 0) {
                results.add(products);
            } else if (resultType == 4) {
                Molecule all = new Molecule();
                Arrays.stream(products).forEach(all::fuse);
                fused.add(all);
            } else {
                results.add(new Molecule[] {scheme(reactants, Arrays.asList(products))});
            }
        }
        if (resultType == 4 && !fused.isEmpty() || resultType != 0 && sets.isEmpty() && showUnsuccessful) {
            results.add(new Molecule[] {scheme(reactants, fused)});
        }
        return results;
    }

    /** The distinct product sets (one molecule per scheme product) of one run of the transform. */
    private List<Molecule[]> transform(Molecule[] reactants) throws CDKException {
        compile();
        IAtomContainer all = SilentChemObjectBuilder.getInstance().newAtomContainer();
        for (int i = 0; i < reactants.length; i++) {
            IAtomContainer c = reactants[i].clone().getAtomContainer();
            for (IAtom a : c.atoms()) {
                a.setProperty(REACTANT_INDEX, i);
                a.removeProperty(CDKConstants.ATOM_ATOM_MAPPING);
            }
            all.add(c);
        }
        SmartsPattern.prepare(all);
        Mappings matches = transform.pattern.matchAll(all).filter(m -> {
            for (int q = 0; q < m.length; q++) {
                if (!Integer.valueOf(queryTemplate[q]).equals(all.getAtom(m[q]).getProperty(REACTANT_INDEX))) {
                    return false;
                }
            }
            return true;
        });
        List<Molecule> templates = templates(true);
        Map<String, Molecule[]> sets = new LinkedHashMap<>();
        for (int[] m : matches.toArray()) {
            IAtomContainer copy = new Molecule(all).clone().getAtomContainer();
            IAtom[] hits = new IAtom[m.length];
            for (int q = 0; q < m.length; q++) {
                hits[q] = copy.getAtom(m[q]);
            }
            transform.match = m;
            if (!transform.apply(copy)) {
                continue;
            }
            List<IAtomContainer> parts = new ArrayList<>();
            ConnectivityChecker.partitionIntoMolecules(copy).atomContainers().forEach(parts::add);
            Molecule[] products = new Molecule[templates.size()];
            for (int j = 0; j < products.length; j++) {
                IAtomContainer part = part(parts, templates.get(j), hits, copy);
                if (part != null) {
                    parts.remove(part);
                    products[j] = new Molecule(part);
                }
            }
            for (int j = 0; j < products.length; j++) {
                if (products[j] == null) {
                    products[j] = parts.isEmpty() ? new Molecule() : new Molecule(parts.remove(0));
                }
            }
            sets.putIfAbsent(key(products), products);
        }
        return new ArrayList<>(sets.values());
    }

    /** The fragment holding an atom that a mapped atom of the product template came from, or null. */
    private IAtomContainer part(List<IAtomContainer> parts, Molecule template, IAtom[] hits, IAtomContainer copy) {
        for (IAtom a : template.getAtomContainer().atoms()) {
            Integer map = a.getProperty(CDKConstants.ATOM_ATOM_MAPPING);
            for (int q = 0; map != null && q < queryMap.length; q++) {
                if (queryMap[q] == map && copy.contains(hits[q])) {
                    for (IAtomContainer part : parts) {
                        if (part.contains(hits[q])) {
                            return part;
                        }
                    }
                }
            }
        }
        return null;
    }

    /** The product holding atoms of the core reactant, to react again. */
    private static Molecule coreProduct(Molecule[] set, int core) {
        for (Molecule m : set) {
            for (IAtom a : m.getAtomContainer().atoms()) {
                if (Integer.valueOf(core).equals(a.getProperty(REACTANT_INDEX))) {
                    return m;
                }
            }
        }
        return null;
    }

    /** The reactant templates (products when reversed), or the product templates when products is true. */
    private List<Molecule> templates(boolean products) {
        if (reaction == null) {
            throw new IllegalStateException("No reaction set");
        }
        boolean reactantSide = products == reverse;
        List<Molecule> list = new ArrayList<>();
        int n = reactantSide ? reaction.getReactantCount() : reaction.getProductCount();
        for (int i = 0; i < n; i++) {
            list.add(reactantSide ? reaction.getReactant(i) : reaction.getProduct(i));
        }
        return list;
    }

    /** Builds the SMIRKS of the scheme and the template of each query atom of its pattern. */
    private void compile() {
        if (transform != null) {
            return;
        }
        List<String> lhs = new ArrayList<>();
        List<Integer> template = new ArrayList<>();
        List<Integer> maps = new ArrayList<>();
        List<Molecule> reactants = templates(false);
        for (int i = 0; i < reactants.size(); i++) {
            lhs.add(smarts(reactants.get(i)));
            QueryAtomContainer q = new QueryAtomContainer(null);
            Smarts.parse(q, lhs.get(i));
            for (IAtom a : q.atoms()) {
                if (!isSuppressibleH(q, a)) {
                    template.add(i);
                    Integer map = a.getProperty(CDKConstants.ATOM_ATOM_MAPPING);
                    maps.add(map == null ? 0 : map);
                }
            }
        }
        List<String> rhs = new ArrayList<>();
        templates(true).forEach(m -> rhs.add(smarts(m)));
        String smirks = String.join(".", lhs) + ">>" + String.join(".", rhs);
        PinnedTransform t = new PinnedTransform();
        if (!Smirks.parse(t, smirks, SmirksOption.RECOMPUTE_HYDROGENS)) {
            throw new IllegalArgumentException("Cannot use the reaction " + smirks + ": " + t.message());
        }
        queryTemplate = template.stream().mapToInt(Integer::intValue).toArray();
        queryMap = maps.stream().mapToInt(Integer::intValue).toArray();
        transform = t;
    }

    /** An explicit hydrogen on one non-hydrogen atom: SMIRKS folds it into that atom's hydrogen count. */
    private static boolean isSuppressibleH(IAtomContainer q, IAtom a) {
        Expr e = ((QueryAtom) AtomRef.deref(a)).getExpression();
        boolean h = (e.type() == Expr.Type.ELEMENT || e.type() == Expr.Type.ALIPHATIC_ELEMENT) && e.value() == 1;
        return h && q.getConnectedBondsCount(a) == 1 && q.getConnectedAtomsList(a).get(0).getAtomicNumber() != 1;
    }

    /** SMARTS (with atom maps) of a template: query templates as written, drawn ones by element, charge and aromaticity. */
    private static String smarts(Molecule template) {
        IAtomContainer c = template.getAtomContainer();
        if (c.isEmpty()) {
            return "";
        }
        if (AtomRef.deref(c.getAtom(0)) instanceof QueryAtom) {
            // the atoms keep their reaction role, written as a '>>' before or after the component
            return Smarts.generate(c).replace(">", "");
        }
        IAtomContainer drawn = AtomContainerManipulator.suppressHydrogens(template.clone().getAtomContainer());
        try {
            AtomContainerManipulator.percieveAtomTypesAndConfigureUnsetProperties(drawn);
            Cycles.markRingAtomsAndBonds(drawn);
            new Aromaticity(ElectronDonation.daylight(), Cycles.all()).apply(drawn);
        } catch (CDKException e) {
            throw new IllegalArgumentException("Cannot read the reaction: " + e.getMessage(), e);
        }
        QueryAtomContainer q = QueryAtomContainer.create(drawn, Expr.Type.ALIPHATIC_ELEMENT, Expr.Type.AROMATIC_ELEMENT, Expr.Type.FORMAL_CHARGE, Expr.Type.ALIPHATIC_ORDER, Expr.Type.IS_AROMATIC);
        for (int i = 0; i < drawn.getAtomCount(); i++) {
            q.getAtom(i).setProperty(CDKConstants.ATOM_ATOM_MAPPING, drawn.getAtom(i).getProperty(CDKConstants.ATOM_ATOM_MAPPING));
        }
        return Smarts.generate(q);
    }

    /** The products chosen by the product indexes. */
    private Molecule[] select(Molecule[] set) {
        if (productIndexes == null) {
            return set;
        }
        return Arrays.stream(productIndexes).filter(i -> i >= 1 && i <= set.length).mapToObj(i -> set[i - 1]).toArray(Molecule[]::new);
    }

    /** A reaction of clones of the reactants and the given products, with the copied and ID properties. */
    private RxnMolecule scheme(Molecule[] reactants, List<Molecule> products) {
        RxnMolecule r = new RxnMolecule();
        Arrays.stream(reactants).forEach(m -> r.addComponent(m.clone(), 0));
        products.forEach(m -> r.addComponent(m, 1));
        r.clean(2, null);
        decorate(r, reactants, 0);
        return r;
    }

    /** Copies the reactant properties to the product (the j-th output product) and sets its ID. */
    private void decorate(Molecule product, Molecule[] reactants, int j) {
        for (IAtom a : product.getAtomContainer().atoms()) {
            a.removeProperty(REACTANT_INDEX);
        }
        for (int i = 0; copySource != null && copyTarget != null && i < Math.min(reactants.length, copySource.length); i++) {
            for (int k = 0; copySource[i] != null && k < copySource[i].length; k++) {
                String value = property(reactants[i], copySource[i][k]);
                if (value != null && copyTarget[i] != null && k < copyTarget[i].length) {
                    product.setProperty(copyTarget[i][k], value);
                }
            }
        }
        if (copyPatterns != null) {
            for (Map.Entry<?, ?> e : copyPatterns.entrySet()) {
                int i = ((Number) e.getKey()).intValue();
                for (Map.Entry<?, ?> p : ((Map<?, ?>) e.getValue()).entrySet()) {
                    copyPattern(reactants[i], String.valueOf(p.getKey()), String.valueOf(p.getValue()), product);
                }
            }
        }
        if (productIdNames != null && productIdNames.length > 0) {
            List<String> ids = new ArrayList<>();
            ids.add(reactionIdName == null ? null : property(reaction, reactionIdName));
            for (int i = 0; reactantIdNames != null && i < Math.min(reactants.length, reactantIdNames.length); i++) {
                ids.add(reactantIdNames[i] == null ? null : property(reactants[i], reactantIdNames[i]));
            }
            ids.removeIf(s -> s == null);
            product.setProperty(productIdNames[Math.min(j, productIdNames.length - 1)], String.join(" ", ids));
        }
    }

    /** The value of the property whose name matches ignoring case (the wizard shows property names re-cased). */
    private static String property(Molecule m, String name) {
        for (String key : m.properties().getKeys()) {
            if (key.equalsIgnoreCase(name)) {
                return m.getProperty(key);
            }
        }
        return null;
    }

    private static void copyPattern(Molecule reactant, String pattern, String target, Molecule product) {
        int star = pattern.indexOf('*');
        Pattern p = Pattern.compile(Pattern.quote(pattern.substring(0, star)) + "(.*)" + Pattern.quote(pattern.substring(star + 1)));
        for (String key : reactant.properties().getKeys()) {
            Matcher m = p.matcher(key);
            if (m.matches()) {
                product.setProperty(target.replace("*", m.group(1)), reactant.getProperty(key));
            }
        }
    }

    /** Canonical SMILES of a product set, to tell results apart. */
    private static String key(Molecule[] set) {
        SmilesGenerator g = new SmilesGenerator(SmiFlavor.Canonical);
        List<String> smiles = new ArrayList<>();
        for (Molecule m : set) {
            try {
                smiles.add(g.create(m.getAtomContainer()));
            } catch (CDKException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        return String.join(".", smiles);
    }

    /** A CDK transform applied at one chosen match of its pattern (Transform applies at the matches the pattern gives). */
    private static final class PinnedTransform extends Transform {

        private org.openscience.cdk.isomorphism.Pattern pattern;

        private int[] match;

        @Override
        public void init(org.openscience.cdk.isomorphism.Pattern pattern, List<TransformOp> ops, String warning) {
            this.pattern = pattern;
            super.init(new org.openscience.cdk.isomorphism.Pattern() {

                @Override
                public int[] match(IAtomContainer mol) {
                    return matchAll(mol).first();
                }

                @Override
                public Mappings matchAll(IAtomContainer mol) {
                    return PinnedTransform.this.pattern.matchAll(mol).filter(m -> Arrays.equals(m, match)).limit(1);
                }
            }, ops, warning);
        }
    }
}
