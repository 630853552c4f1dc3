package gov.zenleza.jpdem;

/**
 * The delineator factory method is a convenience class; any code that needs a shared/static reference
 * to a delineator can request one by using the factory method, which is fully public.
 */
public class DelineatorFactory {

    /* The delineator mode controls the delineator method returned by the factory method */
    public static enum DeliMode { STD, ALT, EXP }

    /**
     * The delineator mode tells us what type of delineator method to return.
     * We can change this code to change the actual method being used.
     * @param delineatorMode specifies the type of delineator to return
     * @return the desired delineater type
     */
    public static IDelineator create(DeliMode delineatorMode) {
        // Returns a new instance on each call; an unknown or null mode returns null.
        if (delineatorMode == DeliMode.STD) {
            return new DelineatorEngineOriginal();
        } else if (delineatorMode == DeliMode.ALT) {
            return new DelineatorEngine();
        } else if (delineatorMode == DeliMode.EXP) {
            return new DelineatorEngineExperimental();
        }
        return null;
    }
}
