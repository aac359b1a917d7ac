package com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer;

/**
 * MMS Raman spectrometer calibration class.
 */
public class MMSRamanCalibration {
    /**
     * Mask ratio for this calibration.
     */
    private int maskRatio;
    /**
     * Indicates the flip state of this mask with given calibration
     * an integer value between 0 and 3
     * 0 no mask flip
     * 1 vertically flipped mask
     * 2 horizontally flipped mask
     * 3 horizontally and vertically flipped mask
     */
    private int maskFlipped;
    /**
     * flip orientation of mask for this calibration, as text
     */
    private String maskOrientation;
    /**
     * Indicates the flip state of these spectra
     * with reference of the given calibration.
     *
     * True indicates the spectra are flipped and
     * False indicates the spectra are not flipped
     */
    private boolean spectraFlipped;
    /**
     * required mask indices for this calibration
     */
    private int[] maskIndices;
    /**
     * Mask x alignment adjustments for this calibration. getMaskXAlignmentAdjustments(int) reads
     * single entries.
     */
    private int[] maskXAlignmentAdjustments;
    /**
     * mask y alignment adjustments for this calibration
     */
    private int[] maskYAlignmentAdjustments;
    /**
     * number of source peaks
     */
    private int sourcePeaks;
    /**
     * shifts for this calibration
     */
    private int[] shifts;
    /**
     * polynomial order for this calibration
     */
    public int polynomialOrder;
    /**
     * Array of observed pixels for this calibration
     */
    public float[] observedPixels;
    /**
     * Array of actual wavelengths for this calibration
     */
    public float[] actualWavelengths;

    /**
     * the number of dead pixel columns at the left of the CCD
     */
    private int numberOfDeadPixelColumnsLeft;
    /**
     * the number of dead pixel columns at the right of the CCD
     */
    private int numberOfDeadPixelColumnsRight;
    /**
     * name of this calibration
     */
    private String name;

    /**
     * mask name for this calibration
     */
    private String mask;
    /**
     * spectral source for this calibration
     */
    private String spectralSource;

    /**
     * the spectrometer serial number
     */
    private String serialNumber;

    /**
     * Basic constructor.
     */
    public MMSRamanCalibration() {
        // Every field keeps its default: arrays and strings are null, ints are 0 and
        // spectraFlipped is false. The arrays must be set before toString is called.
        super();
    }

    /**
     * Copy constructor.
     */
    public MMSRamanCalibration(MMSRamanCalibration calibration) {
        // Copies the flip, alignment, dead pixel, peak, polynomial and shift values. The arrays
        // are shared, not duplicated, because the setters keep the reference they are given, so a
        // write to an element through either object shows in both. maskRatio, name, mask,
        // spectralSource and serialNumber are not copied and keep their defaults.
        setActualWavelengths(calibration.getActualWavelengths());
        setMaskFlipped(calibration.getMaskFlipped());
        setMaskIndices(calibration.getMaskIndices());
        setMaskXAlignmentAdjustments(calibration.getMaskXAlignmentAdjustments());
        setMaskYAlignmentAdjustments(calibration.getMaskYAlignmentAdjustments());
        setNumberOfDeadPixelColumnsLeft(calibration.getNumberOfDeadPixelColumnsLeft());
        setNumberOfDeadPixelColumnsRight(calibration.getNumberOfDeadPixelColumnsRight());
        setObservedPixels(calibration.getObservedPixels());
        setPolynomialOrder(calibration.getPolynomialOrder());
        setSourcePeaks(calibration.getSourcePeaks());
        setSpectraFlipped(calibration.isSpectraFlipped());
        setShifts(calibration.getShifts());
    }

    /**
     * Returns the maskRatio.
     */
    public int getMaskRatio() {
        return maskRatio;
    }

    /**
     * Sets the maskRatio.
     */
    public void setMaskRatio(int maskRatio) {
        this.maskRatio = maskRatio;
    }

    /**
     * Returns the maskFlipped.
     */
    public int getMaskFlipped() {
        return maskFlipped;
    }

    /**
     * Sets the maskFlipped.
     */
    public void setMaskFlipped(int maskFlipped) {
        // Any int is accepted. Only 0 to 3 have a meaning in getMaskOrientation.
        this.maskFlipped = maskFlipped;
    }

    /**
     * getMaskOrientation
     */
    public String getMaskOrientation() {
        // Rebuilt from maskFlipped on every call, so it always matches the current flip state.
        // Values outside 0 to 3 read as no flip. For example, maskFlipped 2 gives "horizontally
        // flipped mask".
        switch (maskFlipped) {
            case 0:
                this.maskOrientation = "no mask flip";
                break;
            case 1:
                this.maskOrientation = "vertically flipped mask";
                break;
            case 2:
                this.maskOrientation = "horizontally flipped mask";
                break;
            case 3:
                this.maskOrientation = "horizontally and vertically flipped mask";
                break;
            default:
                this.maskOrientation = "no mask flip";
        }
        return this.maskOrientation;
    }

    /**
     * Returns the Spectra flipped.
     */
    public boolean isSpectraFlipped() {
        return spectraFlipped;
    }

    /**
     * Sets the Spectra flipped.
     */
    public void setSpectraFlipped(boolean spectraFlipped) {
        this.spectraFlipped = spectraFlipped;
    }

    /**
     * Returns the maskIndices.
     */
    public int[] getMaskIndices() {
        return maskIndices;
    }

    /**
     * Sets the maskIndices.
     */
    public void setMaskIndices(int[] maskIndices) {
        // Keeps the caller's array, not a copy. Later writes to it by the caller show here.
        this.maskIndices = maskIndices;
    }

    /**
     * Returns the maskXAlignmentAdjustments.
     */
    public int getMaskXAlignmentAdjustments(int index) {
        // index must lie within the array, and the array must already be set.
        return maskXAlignmentAdjustments[index];
    }

    /**
     * Returns the maskXAlignmentAdjustments.
     */
    public int[] getMaskXAlignmentAdjustments() {
        return maskXAlignmentAdjustments;
    }

    /**
     * Sets the maskXAlignmentAdjustments.
     */
    public void setMaskXAlignmentAdjustments(int[] maskXAlignmentAdjustments) {
        this.maskXAlignmentAdjustments = maskXAlignmentAdjustments;
    }

    /**
     * Returns the maskYAlignmentAdjustments.
     */
    public int[] getMaskYAlignmentAdjustments() {
        return maskYAlignmentAdjustments;
    }

    /**
     * Sets the maskYAlignmentAdjustments.
     */
    public void setMaskYAlignmentAdjustments(int[] maskYAlignmentAdjustments) {
        this.maskYAlignmentAdjustments = maskYAlignmentAdjustments;
    }

    /**
     * Returns the source peaks.
     */
    public int getSourcePeaks() {
        return sourcePeaks;
    }

    /**
     * Sets the source peaks.
     */
    public void setSourcePeaks(int sourcePeaks) {
        this.sourcePeaks = sourcePeaks;
    }

    /**
     * Returns an element in the shifts array.
     */
    public int getShifts(int index) {
        // index must lie within the array, and the array must already be set.
        return shifts[index];
    }

    /**
     * Returns the shifts array.
     */
    public int[] getShifts() {
        return shifts;
    }

    /**
     * Sets the indicated shifts.
     */
    public void setShifts(int index, int shifts) {
        // Writes into the existing array, which must already be set and long enough; the array is
        // never grown. Because setShifts(int[]) keeps the caller's array, that caller sees this
        // write too.
        this.shifts[index] = shifts;
    }

    /**
     * Sets the shifts array.
     */
    public void setShifts(int[] shifts) {
        this.shifts = shifts;
    }

    /**
     * Returns the polynomialOrder.
     */
    public int getPolynomialOrder() {
        return polynomialOrder;
    }

    /**
     * Sets the polynomialOrder.
     */
    public void setPolynomialOrder(int polynomialOrder) {
        this.polynomialOrder = polynomialOrder;
    }

    /**
     * Returns the observedPixels.
     */
    public float[] getObservedPixels() {
        return observedPixels;
    }

    /**
     * Sets the observedPixels.
     */
    public void setObservedPixels(float[] observedPixels) {
        // observedPixels and actualWavelengths, like polynomialOrder, are public fields, so they
        // can be replaced without going through these setters.
        this.observedPixels = observedPixels;
    }

    /**
     * Returns the actualWavelengths.
     */
    public float[] getActualWavelengths() {
        return actualWavelengths;
    }

    /**
     * Sets the actualWavelengths.
     */
    public void setActualWavelengths(float[] actualWavelengths) {
        this.actualWavelengths = actualWavelengths;
    }

    /**
     * Returns the numberOfDeadPixelColumnsLeft.
     */
    public int getNumberOfDeadPixelColumnsLeft() {
        return numberOfDeadPixelColumnsLeft;
    }

    /**
     * Sets the numberOfDeadPixelColumnsLeft.
     */
    public void setNumberOfDeadPixelColumnsLeft(int numberOfDeadPixelColumnsLeft) {
        this.numberOfDeadPixelColumnsLeft = numberOfDeadPixelColumnsLeft;
    }

    /**
     * Returns the numberOfDeadPixelColumnsRight.
     */
    public int getNumberOfDeadPixelColumnsRight() {
        return numberOfDeadPixelColumnsRight;
    }

    /**
     * Sets the numberOfDeadPixelColumnsRight.
     */
    public void setNumberOfDeadPixelColumnsRight(int numberOfDeadPixelColumnsRight) {
        this.numberOfDeadPixelColumnsRight = numberOfDeadPixelColumnsRight;
    }

    /**
     * Returns the name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the mask name.
     */
    public String getMask() {
        return mask;
    }

    /**
     * Sets the mask name.
     */
    public void setMask(String mask) {
        this.mask = mask;
    }

    /**
     * Returns the spectral source.
     */
    public String getSpectralSource() {
        return spectralSource;
    }

    /**
     * Sets the spectral source.
     */
    public void setSpectralSource(String spectralSource) {
        this.spectralSource = spectralSource;
    }

    /**
     * Returns the spectrometer serial number.
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Sets the spectrometer serial number.
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Returns a string representation of this object.
     */
    public String toString() {
        // Every array field must be non-null here, because each loop reads its length directly.
        // Each element is followed by ", ", so every list ends with a trailing separator.
        // maskRatio, maskFlipped and spectraFlipped are not printed.
        String s = "\nSpectrometer Calibration:";
        s += "\n\tRequired mask indices: ";
        int[] m = this.getMaskIndices();
        for (int i = 0; i < m.length; i++) {
            s += m[i] + ", ";
        }
        s += "\n\tMask X alignment adjustments: ";
        int[] x = this.getMaskXAlignmentAdjustments();
        for (int i = 0; i < x.length; i++) {
            s += x[i] + ", ";
        }
        s += "\n\tMask Y alignment adjustments: ";
        int[] y = this.getMaskYAlignmentAdjustments();
        for (int i = 0; i < y.length; i++) {
            s += y[i] + ", ";
        }
        s += "\n\tNumber of source peaks: " + this.getSourcePeaks();
        s += "\n\tShifts: ";
        int[] sh = this.getShifts();
        for (int i = 0; i < sh.length; i++) {
            s += sh[i] + ", ";
        }
        s += "\n\tPolynomial order: " + this.getPolynomialOrder();
        s += "\n\tPixels: ";
        float[] p = this.getObservedPixels();
        for (int i = 0; i < p.length; i++) {
            s += p[i] + ", ";
        }
        s += "\n\tWavelengths: ";
        // p is reused for the wavelengths once the pixels are written.
        p = this.getActualWavelengths();
        for (int i = 0; i < p.length; i++) {
            s += p[i] + ", ";
        }
        s += "\n\tDead pixels left: " + this.getNumberOfDeadPixelColumnsLeft();
        s += "\n\tDead pixels right: " + this.getNumberOfDeadPixelColumnsRight();
        s += "\n\tName: " + this.getName();
        s += "\n\tMask: " + this.getMask();
        s += "\n\tSpectral source: " + this.getSpectralSource();
        s += "\n\tSerial number: " + this.getSerialNumber();
        return s;
    }

    static private String __extern__ = """
	__extern__
	<init>,()V
	<init>,(Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/MMSRamanCalibration;)V
	getMaskRatio,()I
	setMaskRatio,(I)V
	getMaskFlipped,()I
	setMaskFlipped,(I)V
	getMaskOrientation,()Ljava/lang/String;
	isSpectraFlipped,()Z
	setSpectraFlipped,(Z)V
	getMaskIndices,()[I
	setMaskIndices,([I)V
	getMaskXAlignmentAdjustments,(I)I
	getMaskXAlignmentAdjustments,()[I
	setMaskXAlignmentAdjustments,([I)V
	getMaskYAlignmentAdjustments,()[I
	setMaskYAlignmentAdjustments,([I)V
	getSourcePeaks,()I
	setSourcePeaks,(I)V
	getShifts,(I)I
	getShifts,()[I
	setShifts,(II)V
	setShifts,([I)V
	getPolynomialOrder,()I
	setPolynomialOrder,(I)V
	getObservedPixels,()[F
	setObservedPixels,([F)V
	getActualWavelengths,()[F
	setActualWavelengths,([F)V
	getNumberOfDeadPixelColumnsLeft,()I
	setNumberOfDeadPixelColumnsLeft,(I)V
	getNumberOfDeadPixelColumnsRight,()I
	setNumberOfDeadPixelColumnsRight,(I)V
	getName,()Ljava/lang/String;
	setName,(Ljava/lang/String;)V
	getMask,()Ljava/lang/String;
	setMask,(Ljava/lang/String;)V
	getSpectralSource,()Ljava/lang/String;
	setSpectralSource,(Ljava/lang/String;)V
	getSerialNumber,()Ljava/lang/String;
	setSerialNumber,(Ljava/lang/String;)V
	toString,()Ljava/lang/String;
	""";
}
