package com.ralvadex.omnidriver.spectrometer.sha;

/**
 * placeholder class for all SHA coefficients retrieved from the SHA EEPROM queries.
 *
 */
public class SHACoefficients {

        // 2nd order polynomial coefficients for the length of the glass element
        protected double lenIntercept = 1900;	// length of the element
        /**
         * The len, working and default triples all start at 1900, 0.112 and 0.003. Taken as
         * intercept + first*x + second*x*x, these give 1941.2 at x = 100.
         */
        protected double lenFirst = 0.112;
        protected double lenSecond = 0.003;

	/**
	 * This triple is stored separately from the len and default triples. Setting one triple never
	 * changes the other two.
	 */
	protected double intercept = 1900;	// length of the element in full bandwidth configuration
        protected double first = 0.112;
        protected double second = 0.003;

        protected double defaultIntercept = 1900;// length of the element in full bandwidth configuration
        protected double defaultFirst = 0.112;
        protected double defaultSecond = 0.003;

        // uses this pivot wavelength when converting phase fit to wavelength fit
        protected double pivotWavelength = 840;
        
        /**
         * Phase terms are on the 1e-6 scale. With phaseThird at 0, the default phase curve is only
         * quadratic.
         */
        protected double phaseIntercept = 20.0e-6;
        protected double phaseFirst = -0.39e-6;
        protected double phaseSecond = 0.037e-6;
        protected double phaseThird = 0;
        /**
         * The default range of 810 to 875 brackets the default pivot wavelength of 840.
         */
        protected double phaseRangeStart = 810;
        protected double phaseRangeEnd = 875;

	/**
	 * The Out terms start equal to the phase terms above but are stored and set independently.
	 */
	protected double phaseInterceptOut = 20.0e-6;
        protected double phaseFirstOut = -0.39e-6;
        protected double phaseSecondOut = 0.037e-6;
        protected double phaseThirdOut = 0;
        /**
         * No initializer is given, so these read 0.0 until set.
         */
        protected double calibrateWLStart;
        protected double calibrateWLEnd;

        /**
         * The default of 401 equals (phaseEnd - phaseStart) / phaseStep + 1 = (1000 - 600) / 1.0 +
         * 1.
         */
        protected int numberOfPhasePoints = 401;
        protected double phaseStart = 600;
        protected double phaseEnd = 1000;
        protected double phaseStep = 1.0;
        /**
         * The array is sized once from the initial count of 401. Later changes to the count,
         * start, end or step do not resize it.
         */
        protected double[] phasePoints = new double[numberOfPhasePoints];

        /**
         * Default 1 equals SHAConstants.POSITIVE_SCAN_DIRECTION. The negative code is 2, not -1.
         */
        protected int scanDirection = SHAConstants.POSITIVE_SCAN_DIRECTION;

        // these are only set through the setters, not by this class
        protected double finesse;
        /**
         * These read 0.0 before their setters are called.
         */
        protected double mirrorWLLow;
        protected double mirrorWLHigh;

	/** Method to set the 2nd-order intercept polynomial term for the length calibration.
	* @pre none
	* @post double intercept = constant
        */
        public void setLenIntercept(double intercept) {
           // Only the len triple changes here; intercept and defaultIntercept keep their values.
           lenIntercept = intercept;
        }

	 /** Method to get the 2nd-order intercept polynomial term for the length calibration.
	* @pre none
	* @post double intercept = constant
        */
        public double getLenIntercept() {
            return lenIntercept;
        }

	/** Method to set the 2nd-order first term for the length calibration.
	* @pre none
	* @post double first = constant
        */
        public void setLenFirst(double first) {
            lenFirst = first;
        }

	/** Method to get the 2nd-order first term for the length calibration.
	* @pre none
	* @post double first = constant
        */
        public double getLenFirst() {
            return lenFirst;
        }
	/** Method to set the 2nd-order second term for the length calibration.
	* @pre none
	* @post double second = constant
        */
        public void setLenSecond(double second) {
            lenSecond = second;
        }

	 /** Method to get the 2nd-order second term for the length calibration.
	* @pre none
	* @post double second = constant
        */
        public double getLenSecond() {
            return lenSecond;
        }
	/** Method to set the 2nd-order intercept polynomial term.
	* @pre none
	* @post double intercept = constant
        */
        public void setIntercept(double intercept) {
            this.intercept = intercept;
        }

	/** Method to get the 2nd-order intercept polynomial term.
	* @pre none
	* @post double intercept = constant
        */
        public double getIntercept() {
            return intercept;
        }

	 /** Method to set the 2nd-order first term.
	* @pre none
	* @post double first = constant
        */
        public void setFirst(double first) {
            this.first = first;
        }

	 /** Method to get the 2nd-order first term.
	* @pre none
	* @post double first = constant
        */
        public double getFirst() {
            return first;
        }

	/** Method to set the 2nd-order second term.
	* @pre none
	* @post double second = constant
        */
        public void setSecond(double second) {
            this.second = second;
        }

	/** Method to get the 2nd-order second term.
	* @pre none
	* @post double second = constant
        */
        public double getSecond() {
            return second;
        }


	/** Method to set the 2nd-order (default) intercept polynomial term.
	* @pre none
	* @post double intercept = constant
        */
        public void setDefaultIntercept(double intercept) {
            defaultIntercept = intercept;
        }

	/** Method to get the 2nd-order (default) intercept polynomial term.
	* @pre none
	* @post double intercept = constant
        */
        public double getDefaultIntercept() {
            return defaultIntercept;
        }

	/** Method to set the 2nd-order (default) first term.
	* @pre none
	* @post double first = constant
        */
        public void setDefaultFirst(double first) {
            defaultFirst = first;
        }

	/** Method to get the 2nd-order (default) first term.
	* @pre none
	* @post double first = constant
        */
        public double getDefaultFirst() {
            return defaultFirst;
        }

	/** Method to set the 2nd-order (default) second term.
	* @pre none
	* @post double second = constant
        */
        public void setDefaultSecond(double second) {
            defaultSecond = second;
        }

	/** Method to get the 2nd-order (default) second term.
	* @pre none
	* @post double second = constant
        */
        public double getDefaultSecond() {
            return defaultSecond;
        }

	/** Method to set the pivot wavelength.
	* @pre none
	* @post double wl = constant
        */
        public void setPivotWavelength(double wl) {
            pivotWavelength = wl;
        }

	/** Method to get the pivot wavelength.
	* @pre none
	* @post double wl = constant
        */
        public double getPivotWavelength() {
            return pivotWavelength;
        }

	/** Method to set the 3rd-order phase intercept polynomial term.
	* @pre none
	* @post double phaseIntercept = constant
        */
        public void setPhaseIntercept(double intercept) {
            phaseIntercept = intercept;
        }

	/** Method to get the 3rd-order phase intercept polynomial term.
	* @pre none
	* @post double phaseIntercept = constant
        */
        public double getPhaseIntercept() {
            return phaseIntercept;
        }

	/** Method to set the 3rd-order phase first coefficient
	* @pre none
	* @post double phaseFirst = constant
        */
        public void setPhaseFirst(double first) {
            phaseFirst = first;
        }

	/** Method to get the 3rd-order phase first coefficient
	* @pre none
	* @post double phaseFirst = constant
        */
        public double getPhaseFirst() {
            return phaseFirst;
        }

	/** Method to set the 3rd-order phase second coefficient
	* @pre none
	* @post double phaseSecond = constant
        */
        public void setPhaseSecond(double second) {
            phaseSecond = second;
        }

	/** Method to get the 3rd-order phase second coefficient
	* @pre none
	* @post double phaseSecond = constant
        */
        public double getPhaseSecond() {
            return phaseSecond;
        }

	/** Method to set the 3rd-order phase third coefficient
	* @pre none
	* @post double phaseThird = constant
        */
        public void setPhaseThird(double third) {
            phaseThird = third;
        }

	/** Method to get the 3rd-order phase third coefficient
	* @pre none
	* @post double phaseThird = constant
        */
        public double getPhaseThird() {
            return phaseThird;
        }

	/** Method to set the 3rd-order phase range starting wavelength
	* @pre none
	* @post double phaseRangeStart = constant
        */
        public void setPhaseRangeStart(double start) {
            phaseRangeStart = start;
        }

	/** Method to get the 3rd-order phase range starting wavelength
	* @pre none
	* @post double phaseRangeStart = constant
        */
        public double getPhaseRangeStart() {
            return phaseRangeStart;
        }

	/** Method to set the 3rd-order phase range end wavelength
	* @pre none
	* @post double phaseRangeEnd = constant
        */
        public void setPhaseRangeEnd(double end) {
            phaseRangeEnd = end;
        }

	/** Method to get the 3rd-order phase range end wavelength
	* @pre none
	* @post double phaseRangeEnd = constant
        */
        public double getPhaseRangeEnd() {
            return phaseRangeEnd;
        }

	/** Method to set the 3rd-order phase intercept polynomial term.
	* @pre none
	* @post double phaseInterceptOut = constant
        */
        public void setPhaseInterceptOut(double intercept) {
            phaseInterceptOut = intercept;
        }

	/** Method to get the 3rd-order phase intercept polynomial term.
	* @pre none
	* @post double phaseInterceptOut = constant
        */
        public double getPhaseInterceptOut() {
            return phaseInterceptOut;
        }

	/** Method to set the 3rd-order phase first coefficient
	* @pre none
	* @post double phaseFirstOut = constant
        */
        public void setPhaseFirstOut(double first) {
            phaseFirstOut = first;
        }

	/** Method to get the 3rd-order phase first coefficient
	* @pre none
	* @post double phaseFirstOut = constant
        */
        public double getPhaseFirstOut() {
            return phaseFirstOut;
        }

	/** Method to set the 3rd-order phase second coefficient
	* @pre none
	* @post double phaseSecondOut = constant
        */
        public void setPhaseSecondOut(double second) {
            phaseSecondOut = second;
        }

	/** Method to get the 3rd-order phase second coefficient
	* @pre none
	* @post double phaseSecondOut = constant
        */
        public double getPhaseSecondOut() {
            return phaseSecondOut;
        }

	/** Method to set the 3rd-order phase third coefficient
	* @pre none
	* @post double phaseThirdOut = constant
        */
        public void setPhaseThirdOut(double third) {
            phaseThirdOut = third;
        }

	/** Method to get the 3rd-order phase third coefficient
	* @pre none
	* @post double phaseThirdOut = constant
        */
        public double getPhaseThirdOut() {
            return phaseThirdOut;
        }

	/** Method to set the calibrateWLStart.
	* @pre none
	* @post double calibrateWLStart = constant
        */
        public void setCalibrateWLStart(double start) {
            calibrateWLStart = start;
        }

	/** Method to get the calibrateWLStart.
	* @pre none
	* @post double calibrateWLStart = constant
        */
        public double getCalibrateWLStart() {
            return calibrateWLStart;
        }

	/** Method to set the calibrateWLEnd.
	* @pre none
	* @post double calibrateWLEnd = constant
        */
        public void setCalibrateWLEnd(double end) {
            calibrateWLEnd = end;
        }

	/** Method to get the calibrateWLEnd.
	* @pre none
	* @post double calibrateWLEnd = constant
        */
        public double getCalibrateWLEnd() {
            return calibrateWLEnd;
        }


	/** Method to set the number of phase points to calculate polynomial fit.
	* @pre none
	* @post int numberOfPhasePoints = constant
        */
        public void setNumberOfPhasePoints(int points) {
            // This does not reallocate phasePoints, so the count and the array length can differ
            // until setPhasePoints is called with a matching array.
            numberOfPhasePoints = points;
        }

	/** Method to get the number of phase points to calculate polynomial fit.
	* @pre none
	* @post int numberOfPhasePoints = constant
        */
        public int getNumberOfPhasePoints() {
            return numberOfPhasePoints;
        }

	/** Method to set the starting wavelength for phase fit calibration.
	* @pre none
	* @post double phaseStart = constant
        */
        public void setPhaseStart(double start) {
            // Changing the start does not recompute numberOfPhasePoints.
            phaseStart = start;
        }

	/** Method to get the starting wavelength for phase fit calibration.
	* @pre none
	* @post double phaseStart = constant
        */
        public double getPhaseStart() {
            return phaseStart;
        }

	/** Method to set the ending wavelength for phase fit calibration.
	* @pre none
	* @post double phaseEnd = constant
        */
        public void setPhaseEnd(double end) {
            // Changing the end does not recompute numberOfPhasePoints.
            phaseEnd = end;
        }

	/** Method to get the ending wavelength for phase fit calibration.
	* @pre none
	* @post double phaseEnd = constant
        */
        public double getPhaseEnd() {
            return phaseEnd;
        }

	/** Method to set the phase step between each retrieved point.
	* @pre none
	* @post double phaseStep = constant
        */
        public void setPhaseStep(double step) {
            // Changing the step does not recompute numberOfPhasePoints.
            phaseStep = step;
        }

	/** Method to get the phase step between each retrieved point.
	* @pre none
	* @post double phaseStep = constant
        */
        public double getPhaseStep() {
            return phaseStep;
        }

	/** Method to set the phasePoint data array.
	* @pre none
	* @post double phasePoints = constant
        */
        public void setPhasePoints(double[] points) {
            // The caller's array is kept by reference, not copied, so later writes to it show
            // through here. Null is stored as given.
            phasePoints = points;
        }

	/** Method to get the phasePoint data array.
	* @pre none
	* @post double phasePoints = constant
        */
        public double[] getPhasePoints() {
            // The stored array itself is returned, so writes by the caller change this object's
            // data.
            return phasePoints;
        }

	/* Method to set the dispersion element direction.
 	* e.g. positive = move understood as positive move. The objective
 	* value is to move the element in the positive direction. If set
 	* to negative, then it moves in the negative direction.
 	* @pre none
 	* @post int scanDirection = constant
        */
        public void setScanDirection(int direction) {	
            // Any int is stored unchecked. Only 1 and 2 match the direction codes in SHAConstants.
            scanDirection = direction;
        }

	/* Method to get the dispersion element direction.
 	* e.g. positive = move understood as positive move. The objective
 	* value is to move the element in the positive direction. If set
 	* to negative, then it moves in the negative direction.
 	* @pre none
 	* @post int scanDirection = constant
        */
        public int getScanDirection() {
            return scanDirection;
        }

	/** Method to set the finesse.
	* @pre none
	* @post double finesse = constant
        */
        public void setFinesse(double finesse) {
            this.finesse = finesse;
        }

	 /** Method to get the finesse.
	* @pre none
	* @post double finesse = constant
        */
        public double getFinesse() {
            return finesse;
        }

	/** Method to set the lowest wavelength of the mirror.
	* @pre none
	* @post double mirrorWLLow= constant
        */
        public void setMirrorWLLow(double wl) {
            this.mirrorWLLow = wl;
        }

	/** Method to get the lowest wavelength of the mirror.
	* @pre none
	* @post double mirrorWLLow= constant
        */
        public double getMirrorWLLow() {
            return mirrorWLLow;
        }

	/** Method to set the highest wavelength of the mirror.
	* @pre none
	* @post double mirrorWLHigh= constant
        */
        public void setMirrorWLHigh(double wl) {
            this.mirrorWLHigh = wl;
        }

	/** Method to get the highest wavelength of the mirror.
	* @pre none
	* @post double mirrorWLHigh= constant
        */
        public double getMirrorWLHigh() {
            return mirrorWLHigh;
        }

    private static String __extern__ = """
		__extern__
		<init>,()V
		setLenIntercept,(D)V
		getLenIntercept,()D
		setLenFirst,(D)V
		getLenFirst,()D
		setLenSecond,(D)V
		getLenSecond,()D
		setIntercept,(D)V
		getIntercept,()D
		setFirst,(D)V
		getFirst,()D
		setSecond,(D)V
		getSecond,()D
		setDefaultIntercept,(D)V
		getDefaultIntercept,()D
		setDefaultFirst,(D)V
		getDefaultFirst,()D
		setDefaultSecond,(D)V
		getDefaultSecond,()D
		setPivotWavelength,(D)V
		getPivotWavelength,()D
		setPhaseIntercept,(D)V
		getPhaseIntercept,()D
		setPhaseFirst,(D)V
		getPhaseFirst,()D
		setPhaseSecond,(D)V
		getPhaseSecond,()D
		setPhaseThird,(D)V
		getPhaseThird,()D
		setPhaseRangeStart,(D)V
		getPhaseRangeStart,()D
		setPhaseRangeEnd,(D)V
		getPhaseRangeEnd,()D
		setPhaseInterceptOut,(D)V
		getPhaseInterceptOut,()D
		setPhaseFirstOut,(D)V
		getPhaseFirstOut,()D
		setPhaseSecondOut,(D)V
		getPhaseSecondOut,()D
		setPhaseThirdOut,(D)V
		getPhaseThirdOut,()D
		setCalibrateWLStart,(D)V
		getCalibrateWLStart,()D
		setCalibrateWLEnd,(D)V
		getCalibrateWLEnd,()D
		setNumberOfPhasePoints,(I)V
		getNumberOfPhasePoints,()I
		setPhaseStart,(D)V
		getPhaseStart,()D
		setPhaseEnd,(D)V
		getPhaseEnd,()D
		setPhaseStep,(D)V
		getPhaseStep,()D
		setPhasePoints,([D)V
		getPhasePoints,()[D
		setScanDirection,(I)V
		getScanDirection,()I
		setFinesse,(D)V
		getFinesse,()D
		setMirrorWLLow,(D)V
		getMirrorWLLow,()D
		setMirrorWLHigh,(D)V
		getMirrorWLHigh,()D
		""";
}
