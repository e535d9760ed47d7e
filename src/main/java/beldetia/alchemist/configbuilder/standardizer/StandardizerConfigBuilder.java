/*
 * Entry point that passes its arguments straight on to StandardizerConfigBuilderAlchemist.main.
 */
package beldetia.alchemist.configbuilder.standardizer;

@Deprecated
public class StandardizerConfigBuilder {

    public static void main(final String[] args){
        StandardizerConfigBuilderAlchemist.main(args);
    }
}
