package gov.zenleza.velmautils;

/** Float data held per element and layer. */
public interface ILayeredDataFlt {

    int getElementCount();

    int getLayerCount();

    /**
     * Every accessor takes the element first, then the layer.
     */
    float get(int iElement, int iLayer);

    void set(int iElement, int iLayer, float value);
}
