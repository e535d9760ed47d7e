/*
 * Applies a reaction to streams of reactants and writes the results to a file. initializeTask
 * turns the wizard state into a configured Reactor, attaches the reactant iterators to a
 * ConcurrentReactorProcessor and opens the exporter. calculate then pulls one result set at a time
 * until the processor returns null or the run is canceled, writing every molecule and keeping at
 * most one sample in a queue for the progress panel. In manual mode, a set with several
 * alternatives fires an event and blocks in wait() until the user's choice arrives through
 * setManualResult. finished builds the summary text from the counters.
 */
package beldetia.alchemist.reactor;

import beldetia.alchemist.AlchemistTask;
import beldetia.alchemist.utils.AbstractAlchemistMoleculeEditor;
import beldetia.alchemist.utils.AlchemistErrorDialog;
import beldetia.alchemist.utils.AlchemistState;
import beldetia.formats.MolExporter;
import beldetia.reaction.ConcurrentReactorProcessor;
import beldetia.reaction.Reactor;
import beldetia.struc.Molecule;
import beldetia.util.iterator.MoleculeIterator;

import java.beans.PropertyChangeSupport;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * AlchemistTask implementation for beldetia.reaction.Reaction processing.
 * 
 * @deprecated
 * 
 */
@Deprecated
public class ReactorAlchemistTask extends AlchemistTask {

    /**
     * Name of the event fired when calculate stops to wait for a manual choice. It is fired with
     * the values false to true, so PropertyChangeSupport delivers it every time.
     */
    public static final String PROPERTY_KEY_WAITING_FOR_MANUAL_SELECTION = "ReactorAlchemistTask_WaitingForManualSelection";

    /**
     * While errors are ignored, up to this many are collected. The next error adds one final entry
     * and cancels the run, so the list never holds more than 1001 entries.
     */
    private static final int MAXIMUM_ERROR_COUNT = 1000;

    private final AlchemistState state;

    /**
     * Wraps a reactant iterator and writes prefix plus a running count into a named property of
     * each molecule it returns. For example, with the prefix "a.sdf1#" the molecules get
     * "a.sdf1#1", "a.sdf1#2", and so on.
     */
    private static final class CountPropertyInjectorMoleculeIterator implements MoleculeIterator {

        private final MoleculeIterator iterator;

        private final String propertyName;

        private final String prefix;

        /**
         * Starts at 1 and advances only when a non-null molecule is tagged.
         */
        private long counter = 1;

        public CountPropertyInjectorMoleculeIterator(MoleculeIterator iterator, String prefix, String propertyName) {

            this.iterator = iterator;
            this.propertyName = propertyName;
            this.prefix = prefix;

        }

        @Override
        public Molecule next() {

            Molecule mol = this.iterator.next();

            if (mol != null) {
                mol.setProperty(this.propertyName, this.prefix + this.counter++);
            }
            return mol;
        }

        @Override
        public boolean hasNext() {

            return this.iterator.hasNext();
        }

        @Deprecated
        @Override
        public Throwable getThrowable() {

            return this.iterator.getThrowable();
        }

        @Override
        public double estimateProgress() {

            return this.iterator.estimateProgress();
        }

        public void remove() {

            throw new UnsupportedOperationException();
        }

    }

    /** Count of products has been exported into the output file. */
    private long exportedMolecules = 0;

    /** Count of done reactions. */
    private long reactionCount = 0;

    /** Flag for ignoring the errors. */
    private boolean ignoreErrors = false;

    /** Reference to exporter used to write the output. */
    private MolExporter exporter = null;

    /** True if results should be molecules instead of reactions atom mapped and fused together. */
    private boolean productsNeeded;

    /** True if manual selection should be displayed if multiple reaction products are returned. */
    private boolean isManualMode;

    /** beldetia.reaction.ConcurrentReactorProcessor instance used for processing. */
    private ConcurrentReactorProcessor processor = new ConcurrentReactorProcessor();

    /**
     * Capacity is 5, but calculate adds only when the queue is empty, so at most one sample waits
     * at a time. getSampleMolecule removes it again.
     */
    private BlockingQueue<Molecule> sampleQueue = new ArrayBlockingQueue<>(5);

    /** PropertyChangeSupport instance used to communicate with ReactorProgressPanel. */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    // fields for storing reactions that will be refined by user
    private List<Molecule[]> currentSet = null; // current reactions set from which the user selects the final one

    private Molecule[] currentReactants = null; // reactants for currently processed reaction set

    private List<Molecule[]> manualResult = null; // reaction set selected manually by user

    public long getExportedMolecules() {

        return this.exportedMolecules;
    }

    ReactorAlchemistTask(AlchemistState state) {

        this.state = state;
    }

    /**
     * Called when the concurrent process has finished, or canceled.
     */
    @Override
    protected void finished() {

        // build the statistics message
        this.statMessage = this.canceled ? "Process has been canceled.\n\n" : "Process completed.\n\n";
        // Products or reactions are labelled according to productsNeeded, which is the output type
        // chosen in initializeTask.
        this.statMessage = this.statMessage + "Reactions done:     " + this.reactionCount + "\n"
                + (this.productsNeeded ? "Products exported:  " : "Reactions exported: ") + this.exportedMolecules + "\nTime elapsed:       " + calcTime()
                + "\n";
    }

    /**
     * Runs the transformation and processes the results until all reactions have been done or the task has been canceled by the user.
     */
    @SuppressWarnings("boxing")
    @Override
    protected void calculate() {

        // Errors are collected here only when ignoreErrors is set, and they are shown together
        // after the loop.
        List<Exception> errorList = new ArrayList<>();

        while (!this.canceled && !this.done) {
            try {
                this.currentSet = this.processor.reactNext();
                this.currentReactants = this.processor.getReactants();
                double progress = this.processor.getProgress();
                // A progress of -1 is shown as 1. Otherwise the fraction is scaled and truncated,
                // so 0.456 becomes 45.
                this.current = progress == -1 ? 1 : (int) (progress * 100);

                if (this.currentSet != null) {

                    // Only a set with more than one alternative needs a choice. The fired event
                    // drives the controller's listener, and this thread then blocks on the task's
                    // own monitor until it is notified.
                    if (this.isManualMode && this.currentSet.size() > 1) {

                        this.getPropertyChangeSupport().firePropertyChange(PROPERTY_KEY_WAITING_FOR_MANUAL_SELECTION, false, true);
                        synchronized (this) {
                            this.wait();
                        }
                        // A manual choice counts as one reaction however many sets were chosen,
                        // while every molecule in every chosen set is written and counted.
                        this.reactionCount++;
                        for (Molecule[] result : this.manualResult) {
                            for (int i = 0; i < result.length; i++) {
                                this.exporter.write(result[i]);
                                this.exportedMolecules++;
                            }
                        }
                    } else {

                        // In automatic mode each result set counts as one reaction, and all of its
                        // molecules are written.
                        for (Molecule[] currentResult : this.currentSet) {

                            // A sample is offered only while the queue is empty. A multi-molecule
                            // result is first fused into one new molecule, and an add that finds
                            // the queue full throws IllegalStateException, which is ignored.
                            if (this.sampleQueue.size() < 1) {

                                if (currentResult.length == 1) {
                                    try {
                                        this.sampleQueue.add(currentResult[0].clone());
                                    } catch (IllegalStateException ignore) {
                                    }

                                } else {
                                    Molecule mol = new Molecule();
                                    for (int i = 0; i < currentResult.length; i++) {
                                        mol.fuse(currentResult[i]);
                                    }
                                    try {
                                        this.sampleQueue.add(mol.clone());
                                    } catch (IllegalStateException ignore) {
                                    }
                                }

                            }
                            this.reactionCount++;
                            for (int i = 0; i < currentResult.length; i++) {
                                this.exporter.write(currentResult[i]);
                                this.exportedMolecules++;
                            }
                        }

                    }

                } else {
                    // A null set from reactNext means the input is used up, which ends the loop
                    // normally.
                    this.done = true;
                }

            } catch (Exception e) {
                // Without ignoreErrors, the first failure cancels the run and is shown at once.
                if (!this.ignoreErrors) {
                    this.canceled = true;

                    AlchemistErrorDialog.showError("Reactor failed", e);

                } else if (errorList.size() < MAXIMUM_ERROR_COUNT) {

                    // The number is 1-based and names the reaction being attempted: after 7
                    // counted reactions, it reads "Error at reaction No. 8".
                    errorList.add(new Exception("Error at reaction No. " + (this.reactionCount + 1) + " ", e));
                } else {

                    errorList.add(new Exception("Too many problems occurred.", e));
                    this.canceled = true;
                }
            }
        }

        try {

            // The exporter is closed once after the loop, on normal end and on cancel alike.
            this.exporter.close();
        } catch (Exception ex) {
            // A close failure is reported only if the run has not already been canceled.
            if (!this.canceled) { // a failed or stopped run has said so already
                this.canceled = true;
                AlchemistErrorDialog.showError("Reactor failed", ex);
            }
        }

        // Each entry shows its number, its own message and its cause's message, followed by a
        // blank line. Every entry was created with a cause, so getCause() is not null here.
        if (this.ignoreErrors && !errorList.isEmpty()) {

            StringBuffer buffer = new StringBuffer();

            for (int j = 0; j < errorList.size(); j++) {

                Exception exception = errorList.get(j);
                buffer.append("#" + (j + 1) + " " + exception.getMessage());

                buffer.append(exception.getCause().getMessage());
                buffer.append("\n\n");
            }

            AlchemistErrorDialog.showError("There were problems during the process", new Exception(buffer.toString()));
        }
    }

    /**
     * Closes the Exporter object used in the process and stops the task.
     */
    @Override
    public void stop() {

        // Stops the task and closes the exporter first, ignoring any failure to close it.
        if (this.exporter != null) {

            try {

                this.exporter.close();
            } catch (Exception e) {
                // ignore
            }
        }
        super.stop();
    }

    /**
     * Resets the counters, builds the Reactor from wizard state and opens the output. Any
     * exception, including a failed cast or a missing value unboxed to a primitive, cancels the
     * task and shows a dialog. The method returns 0 when canceled and 100 otherwise.
     */
    @SuppressWarnings("boxing")
    @Override
    protected long initializeTask() {

        // initializing task before processing

        this.done = false;
        this.canceled = false;
        this.exportedMolecules = 0;
        this.reactionCount = 0;

        try {

            Reactor reactor = new Reactor();

            boolean reversed = (boolean) this.state.getProperty("ReactorInputPanel_Reversed");

            Molecule reaction = (Molecule) this.state.getProperty("ReactorInputPanel_SelectedReaction");

            Boolean[] gens = (Boolean[]) this.state.getProperty("ReactorOptionsPanel_GenerateBooleanSynthesisCodeFromFilename");

            // Synthesis codes are configured only for forward reactions.
            if (!reversed) {

                if ((Boolean) this.state.getProperty("ReactorOptionsPanel_GenerateSynthesisCode")) {

                    // When the code comes from the file name, the reaction gets the output code
                    // property set to "fileName#index", for example "scheme.rxn#3", and that same
                    // property becomes the reaction ID property.
                    if ((Boolean) this.state.getProperty("ReactorOptionsPanel_GenerateSchemaSynthesisCodeFromFilename")) {

                        reaction.setProperty((String) this.state.getProperty("ReactorOptionsPanel_OutputSynthesisCodeField"),
                                (String) this.state.getProperty("ReactorInputPanel_ReactionFileName") + "#" + this.state.getProperty("ReactorInputPanel_Index"));

                        reactor.setReactionIDPropertyName((String) this.state.getProperty("ReactorOptionsPanel_OutputSynthesisCodeField"));
                    } else {

                        reactor.setReactionIDPropertyName((String) this.state.getProperty("ReactorOptionsPanel_SchemaSynthesisCodeField"));
                    }

                    String[] inputs = (String[]) this.state.getProperty("ReactorOptionsPanel_InputSynthesisCodeFields");

                    // For reactants whose code is generated, the input field name becomes the
                    // literal property name that the injecting iterator writes below. gens must
                    // have at least as many entries as inputs.
                    for (int i = 0; i < inputs.length; i++) {
                        if (gens[i]) {
                            // the synthesis code of this reactant is generated from the filename of the structure
                            inputs[i] = "ReactorOptionsPanel_OutputSynthesisCodeField";
                        }
                    }

                    reactor.setComponentIDPropertyNames(inputs,
                            new String[] { (String) this.state.getProperty("ReactorOptionsPanel_OutputSynthesisCodeField") });
                }
            }

            reactor.setReaction(reaction);

            reactor.setReverse(reversed);

            reactor.setOutputReactionMappingStyle((int) this.state.getProperty("ReactorOptionsPanel_MappingStyle"));
            reactor.setReactionCenterMarkEnabled((boolean) this.state.getProperty("ReactorOptionsPanel_MarkReactionCenter"));
            reactor.setShowUnsuccessfulReactions((boolean) this.state.getProperty("ReactorOptionsPanel_GenerateUnsuccesfulReactions"));
            reactor.setSingle((boolean) this.state.getProperty("ReactorOptionsPanel_Unambigous"));
            reactor.setIgnoreRules((int) this.state.getProperty("ReactorOptionsPanel_Ignore"));

            // Only the three listed output types set a result type. Any other value leaves the
            // Reactor unchanged and keeps productsNeeded from an earlier run.
            if (this.state.getProperty("ReactorOptionsPanel_OutputType").equals("Reaction")) { // Reaction type

                reactor.setResultType(1);
                this.productsNeeded = false;

            } else if (this.state.getProperty("ReactorOptionsPanel_OutputType").equals("Product")) { // Product type

                reactor.setResultType(0);
                this.productsNeeded = true;

            } else if (this.state.getProperty("ReactorOptionsPanel_OutputType").equals("Fused reaction")) { // Fused reaction type

                reactor.setResultType(4);
                this.productsNeeded = false;
            }

            int[] ratio = (int[]) this.state.getProperty("ReactorOptionsPanel_ReactantRatio");

            // A ratio is applied only if some entry differs from 1. With {1, 2} it is set, while
            // {1, 1} or a null ratio leaves it unset and enables the name-based property copying
            // below instead.
            boolean allOneRatio = true;

            if (ratio != null) {

                for (int i = 0; i < ratio.length && allOneRatio; i++) {
                    if (ratio[i] != 1) {
                        allOneRatio = false;
                    }
                }
                if (!allOneRatio) {
                    reactor.setRatio(ratio);
                }
            }

            if (allOneRatio) {

                String[][] source = (String[][]) this.state.getProperty("SourcePropertyNames");
                String[][] target = (String[][]) this.state.getProperty("TargetPropertyNames");

                if (source != null && target != null) {
                    reactor.setCopyReactantProperties(source, target);
                }
            }

            // The pattern-based map is applied whenever it is a Map, whatever the ratio.
            if (this.state.getProperty("PatternBasedPropertyMap") instanceof Map) { // multi map

                reactor.setCopyReactantProperties((Map) this.state.getProperty("PatternBasedPropertyMap"));

            }

            int[] originalIndexes = (int[]) this.state.getProperty("ReactorOptionsPanel_IncludedProducts");
            int[] newIndexes = new int[originalIndexes.length];
            // The indexes in the editor begin with 0 and in the Reactor they begin with 1
            for (int i = 0; i < originalIndexes.length; i++) {
                // For example, editor indexes {0, 2} become {1, 3}.
                newIndexes[i] = originalIndexes[i] + 1;
            }
            reactor.setProductIndexes(newIndexes);

            List<MoleculeIterator> iteratorList = new ArrayList<>();
            MoleculeIterator[] iterators = (MoleculeIterator[]) this.state.getProperty("ReactorReactantSelector_ReactantIteratorArray");

            String[] sources = (String[]) this.state.getProperty("ReactorReactantSelector_ReactantInputSources");

            for (int i = 0; i < iterators.length; i++) {

                // A MoleculeIteratorImpl is replaced by a clone, and other iterators are used as
                // stored in the state.
                MoleculeIterator iterator = iterators[i] instanceof AbstractAlchemistMoleculeEditor.MoleculeIteratorImpl
                        ? (MoleculeIterator) ((AbstractAlchemistMoleculeEditor.MoleculeIteratorImpl) iterators[i]).clone()
                        : iterators[i];

                if (!reversed) {

                    // The injector wraps a separate clone of the stored iterator, so the clone
                    // made just above is discarded for this reactant. The prefix is the source,
                    // the 1-based reactant number and "#", for example "a.sdf1#".
                    if ((boolean) this.state.getProperty("ReactorOptionsPanel_GenerateSynthesisCode") && gens[i]) {

                        StringBuilder builder = new StringBuilder();
                        builder.append(sources[i]);
                        builder.append(i + 1);
                        builder.append("#");

                        // Iterator injector for synthesis code generation
                        iterator = new CountPropertyInjectorMoleculeIterator(
                                iterators[i] instanceof AbstractAlchemistMoleculeEditor.MoleculeIteratorImpl
                                        ? (MoleculeIterator) ((AbstractAlchemistMoleculeEditor.MoleculeIteratorImpl) iterators[i]).clone()
                                        : iterators[i],
                                builder.toString(), "ReactorOptionsPanel_OutputSynthesisCodeField");
                    }
                }

                iteratorList.add(iterator);

            }

            String mode = (String) this.state.getProperty("ReactorOptionsPanel_MultipleProcMode");

            this.processor.setReactor(reactor);

            // A mode of "Combinatorial", in any letter case, is passed as 1 and every other mode
            // as 0. A null mode throws.
            this.processor.setReactantIterators(iteratorList.toArray(new MoleculeIterator[iterators.length]), mode.equalsIgnoreCase("Combinatorial")
                    ? 1
                    : 0);

            // Only the "smiles" format is replaced, by "smiles:q". Other formats pass through
            // unchanged.
            String outputFormat = ((String) this.state.getProperty("ReactorOptionsPanel_OutputFormat")).equals("smiles") ? "smiles:q" : (String) this.state.getProperty("ReactorOptionsPanel_OutputFormat");

            String outputFilePath = (String) this.state.getProperty("ReactorOptionsPanel_OutputPath");
            // Opening the stream creates or truncates the file at this path.
            this.exporter = new MolExporter(new FileOutputStream(outputFilePath), outputFormat);
            this.exporter.setClean(2, null, MolExporter.FILTER_DIM0);
            // These flags are read last, so if an earlier step throws they keep the values from
            // the previous run.
            this.ignoreErrors = (boolean) this.state.getProperty("ReactorOptionsPanel_IgnoreErrors");

            this.isManualMode = (boolean) this.state.getProperty("ReactorOptionsPanel_ManualSelection");

        } catch (Exception e) {
            this.canceled = true;
            AlchemistErrorDialog.showError("Reactor failed", e);
        }
        return this.canceled ? 0 : 100;
    }

    /**
     * Returns <em>true</em> if products are exported instead of reactions.
     * 
     * @return <em>true</em> if the reaction products are needed (and not the reaction schema) otherwise <em>false</em>
     */
    public boolean isProductsNeeded() {
        return this.productsNeeded;
    }

    public Molecule getSampleMolecule() {

        try {

            // Waits up to 500 ms. It returns null on timeout or interrupt, and each sample is
            // returned only once because poll removes it.
            return this.sampleQueue.poll(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        }

    }

    /**
     * Returns the count of reaction has been done.
     * 
     * @return number of the completed reactions
     */
    public long getReactionCount() {
        return this.reactionCount;
    }

    public PropertyChangeSupport getPropertyChangeSupport() {

        return this.propertyChangeSupport;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        // super.clone() shares every field, including the state. The processor, the sample queue
        // and the change support are then replaced so the copy does not share them, and the
        // exporter is cleared until initializeTask opens a new one. The counters are copied, but
        // initializeTask resets them.
        ReactorAlchemistTask clone = (ReactorAlchemistTask) super.clone();
        clone.processor = new ConcurrentReactorProcessor();
        clone.sampleQueue = new ArrayBlockingQueue<>(5);
        clone.exporter = null;
        clone.propertyChangeSupport = new PropertyChangeSupport(clone);
        return clone;
    }

    /**
     * The manual-selection panel reads the pending alternatives and their reactants through these
     * package-level accessors.
     */
    List<Molecule[]> getCurrentSet() {

        return this.currentSet;
    }

    Molecule[] getCurrentReactants() {

        return this.currentReactants;
    }

    /**
     * Must be called before calculate leaves its wait(), because the loop writes manualResult as
     * soon as the wait returns.
     */
    void setManualResult(List<Molecule[]> result) {

        this.manualResult = result;
    }

}
