package gov.zenleza.velmautils;

/** Flow accumulation that an upstream outlet receives from elsewhere (another reach or catchment). */
public interface IDependencyData {

    boolean isDependentUpon(int iOutlet);

    double GetFacc(int iContributor);
}
