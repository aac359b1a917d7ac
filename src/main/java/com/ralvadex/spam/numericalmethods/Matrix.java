package com.ralvadex.spam.numericalmethods;

import java.text.DecimalFormat;

/*******************************************************************************

Matrix.java  JAVA CLASS

Facilitates matrix operations common to numerical simulations and
calculations.

*******************************************************************************/

public class Matrix {

/*** Data ***/

private double matrix[][]; 

 // [m rows][n columns]
private int m, n;

/*** Constructors ***/


/**
*		Constructor:  Allocates the space for a matrix whose 
*		size is passed through parameters x and y where x is
*		the number of rows and y is the number of columns.
*  @param	x		Number of rows.
*  @param	y		Number of colums.
**/
public Matrix(int x,int y) throws IllegalArgumentException{
	// Zero or negative sizes are rejected. New Java arrays start at 0.0, so every element begins
	// at zero.
	if ((x < 1) || (y < 1)) {
		throw new IllegalArgumentException(
			"Matrix dimensions must be positive (found " + x + ", " + y);
	} else {
		matrix = new double[x][y];
		m = x;
		n = y;
	}
}


public Matrix(double[][] values) throws IllegalArgumentException {

		if ((null == values) || (values.length == 0)) {
			throw new IllegalArgumentException(
				"Seed values must be non-null and have at least one entry");
		}

		// create the memory blocks
		this.m = values.length;
		// Every row must match the length of the first row. The values are copied, so later
		// changes to the argument do not reach this matrix.
		this.n = values[0].length;
		matrix = new double[m][n];
		int i, j;
		
		for (i = 0; i < m; i++) {
			if (values[i].length != n) {
				throw new IllegalArgumentException(
					"Seed value rows must all be the same length (found " +
					"varying n length)");
			}
			else {
				for (j = 0; j < n; j++) {
					this.matrix[i][j] = values[i][j];
				}
			}
		}
	}



// basic set of matrix methods

// note that matrix (row, col) values are indexed beginning with zero,
// and are stored and accessed in row, col ordering.


public Matrix getDuplicate() {
	// Deep copy, so changing the duplicate never changes this matrix.
	Matrix retval = new Matrix(m, n);
	double[][] values = retval.getArray();
	for (int i = 0; i < m; i++) {
		for (int j = 0; j < n; j++) {
			values[i][j] = matrix[i][j];
		}
	}

	return retval;
}



public double[][] getArray() {
	// This is the live backing array, not a copy. Writes through it change the matrix, which is
	// how the other methods fill their results.
	return this.matrix;
}



public int getRowCount() {
	return m;
}



public int getColumnCount() {
	return n;
}



public double getElement(int i, int j) {
	return this.matrix[i][j];
}



public boolean equals(Object o) {

	boolean retval = false;

	if (o instanceof Matrix) {

		Matrix that = (Matrix) o;

		// first look for different dimensionality
		if ((this.m != that.m) || (this.n != that.n)) {
			return false;
		}
		else {

			int i, j;
			for (i = 0; i < this.m; i++) {
				for (j = 0; j < this.n; j++) {
					// Exact comparison, so 0.0 equals -0.0, and a matrix holding NaN is not equal
					// even to itself.
					if (this.matrix[i][j] != that.matrix[i][j]) {
						return false;
					}
				}
			}

			retval = true;
		}
	}

	return retval;
}

public int hashCode() {

	int retval = 31 * m + n;
	int i, j;
	for (i = 0; i < m; i++) {
		for (j = 0; j < n; j++) {
			double value = this.matrix[i][j];
			// 0.0 and -0.0 are equal under equals, so both hash alike.
			long bits = (value == 0.0) ? 0L : Double.doubleToLongBits(value);
			retval = 31 * retval + (int) (bits ^ (bits >>> 32));
		}
	}

	return retval;
}

/**
 * Computed from the LU matrix decomposition.
 *
 * @see #getLUDecomposition()
 */
public double getDeterminant() {
	// Builds a fresh LU decomposition on every call.
	return getLUDecomposition().getDeterminant();
}


public static Matrix getIdentityMatrix(int m, int n) {

	Matrix retval = new Matrix(m, n);
	int i, j;

	for (i = 0; i < m; i++) {
		for (j = 0; j < n; j++) {
			if (i == j) {
				// For a non-square size, ones fill only the leading diagonal, up to the smaller of
				// m and n.
				retval.setElement(i, i, 1);
			}
			else {
				retval.setElement(i, j, 0);
			}
		}
	}

	return retval;

}



public Matrix getInverse() throws NonInvertibleMatrixException {

	// This code uses the LU matrix decomposition scheme to solve for
	// n vectors of Y, where each is a column vector of the identity
	// matrix.

	Matrix identity = getIdentityMatrix(this.m, this.n);
	// The identity gets the same m x n shape as this matrix, and each of its columns is solved
	// against the decomposition.
	LUDecomposition lud = this.getLUDecomposition();

	if (! lud.isMatrixSingular()) {
		return lud.solveForMatrix(identity);
	}
	else {	
		throw new NonInvertibleMatrixException();
	}
}


public LUDecomposition getLUDecomposition() {
	// A new decomposition each call, so nothing is cached between calls.
	return new LUDecomposition(this);
}



// no bounds checks on the requested rows and columns
public Matrix getSubMatrix(int startRow, int endRow, int startCol, int endCol) {

	// Both ranges are inclusive, so rows 1 to 3 give 3 rows. An end before its start gives a size
	// below 1, which the constructor rejects.
	Matrix retval = new Matrix(endRow - startRow + 1, endCol - startCol + 1);
	double[][] values = retval.getArray();

	for (int i = startRow; i <= endRow; i++) {
		for (int j = startCol; j <= endCol; j++) {
			values[i - startRow][j - startCol] = matrix[i][j];
		}
	}

	return retval;
}



public Matrix getSubMatrixByRows(int[] rows, int startCol, int endCol) {

	// allows user to specify non-sequential list of rows for inclusion
	// in the retval matrix

	Matrix retval = new Matrix(rows.length, endCol - startCol + 1);
	double[][] values = retval.getArray();

	for (int i = 0; i < rows.length; i++) {
		for (int j = startCol; j <= endCol; j++) {
			// Row i of the result is source row rows[i]. Rows may repeat or appear in any order,
			// and an empty list is rejected by the constructor.
			values[i][j - startCol] = matrix[rows[i]][j];
		}
	}

	return retval;
}



public void setElement(int i, int j, double value) {
	this.matrix[i][j] = value;
}



// Matrix-on-Matrix operations
public Matrix getTranspose() {

	// The result is n x m; element (i, j) moves to (j, i).
	Matrix retval = new Matrix(n, m);
	double[][] values = retval.getArray();

	for (int i = 0; i < m; i++) {
		for (int j = 0; j < n; j++) {
			values[j][i] = matrix[i][j];
		}
	}

	return retval;
}



public Matrix plusMatrix(Matrix that) {

	Matrix retval;

	// error check on size
	if (!this.doDimensionsMatch(that)) {
		// throwDimensionException always throws, so the addition below runs only for matching
		// sizes.
		throwDimensionException(that);
	}

	retval = new Matrix(m, n);
	double[][] values = retval.getArray();
	int i, j;

	for (i = 0; i < m; i++) {
		for (j = 0; j < n; j++) {
			values[i][j] = this.matrix[i][j] + that.matrix[i][j];
		}
	}

	return retval;
	
}





public Matrix minusMatrix(Matrix that) {

	Matrix retval;

	// error check on size
	if (!this.doDimensionsMatch(that)) {
		// Always throws, so the subtraction below runs only for matching sizes.
		throwDimensionException(that);
	}

	retval = new Matrix(m, n);
	double[][] values = retval.getArray();
	int i, j;

	for (i = 0; i < m; i++) {
		for (j = 0; j < n; j++) {
			values[i][j] = this.matrix[i][j] - that.matrix[i][j];
		}
	}

	return retval;
}



// Matrix-on-Scalar operations

public Matrix timesScalar(double scalar) {

	Matrix retval = new Matrix(m, n);
	double[][] values = retval.getArray();
	int i, j;

	for (i = 0; i < m; i++) {
		for (j = 0; j < n; j++) {
			values[i][j] = this.matrix[i][j] * scalar;
		}
	}

	return retval;
}



// Matix-on-Matrix operations
public Matrix timesMatrix(Matrix that) {

	int i, j, k;
	double temp;

	// Verify Matrix Inner Dimensions
	if (this.n != that.m) {
		throw new IllegalArgumentException(
			"Matrix inner dimensions must agree for matrix multiplication");
	}
	else {
		// (m x n) times (n x p) gives m x p. For example 3 x 2 times 2 x 1 gives 3 x 1.
		Matrix retval = new Matrix(this.m, that.n);
		double[][] values = retval.getArray();

		// step through matrix columns, dotting matrices accordingly
		for (j = 0; j < that.n; j++) {
			for (i = 0; i < this.m; i++) {
				// Each element starts its own sum here, so nothing carries over between elements.
				temp = 0.;
				for (k = 0; k < this.n; k++) {
					temp += this.matrix[i][k] * that.matrix[k][j];
				}
				values[i][j] = temp;
			}
		}

		return retval;
	}

}



// helper functions
protected boolean doDimensionsMatch(Matrix that) {

	if ((that.m != this.m) || (that.n != this.n)) {
		return false;
	}
	else {
		return true;
	}
}



protected void throwDimensionException(Matrix that) {

	throw new IllegalArgumentException(
		"Matrices must have matching dimensions (" + 
		this.m + ", " + this.n + ") vs. (" +
		that.m + ", " + that.n + ")");
}




// IO
public String toString() {

	// Four significant digits in scientific form. For example 1500 prints as "1.500E03" and
	// 0.00125 as "1.250E-03".
	DecimalFormat format = new DecimalFormat("0.000E00");

	String retval = new String();
	int i, j;

	for (i = 0; i < m; i++) {
		retval += "[";
		for (j = 0; j < n; j++) {
			retval += format.format(this.matrix[i][j]);
			if ((n - 1) != j) {
				retval += " ";
			}
		}
		// Every row, including the last, ends with a newline.
		retval += "]\n";
	}

	return retval;
}



public void toSystemOut() {

	int i, j;

	for (i = 0; i < m; i++) {
		System.out.print("|");
		for (j = 0; j < n; j++) {
			System.out.print(" ");
			if (this.matrix != null) {
				// Prints full double precision, unlike the formatted toString.
				System.out.print(this.matrix[i][j]);
			}
			else {
				System.out.print("null");
			}
		}
		System.out.println(" |");
	}
	
}



// exported method signatures
private static String __extern__ = 
"__extern__\n" + 
"<init>,(II)V\n" + 
"<init>,([[D)V\n" + 
"getDuplicate,()Lcom/ralvadex/spam/numericalmethods/Matrix;\n" + 
"getArray,()[[D\n" + 
"getRowCount,()I\n" + 
"getColumnCount,()I\n" + 
"getElement,(II)D\n" + 
"equals,(Ljava/lang/Object;)Z\n" + 
"getDeterminant,()D\n" + 
"getIdentityMatrix,(II)Lcom/ralvadex/spam/numericalmethods/Matrix;\n" + 
"getInverse,()Lcom/ralvadex/spam/numericalmethods/Matrix;\n" + 
"getLUDecomposition,()Lcom/ralvadex/spam/numericalmethods/LUDecomposition;\n" + 
"getSubMatrix,(IIII)Lcom/ralvadex/spam/numericalmethods/Matrix;\n" + 
"getSubMatrixByRows,([III)Lcom/ralvadex/spam/numericalmethods/Matrix;\n" + 
"setElement,(IID)V\n" + 
"getTranspose,()Lcom/ralvadex/spam/numericalmethods/Matrix;\n" + 
"plusMatrix,(Lcom/ralvadex/spam/numericalmethods/Matrix;)Lcom/ralvadex/spam/numericalmethods/Matrix;\n" + 
"minusMatrix,(Lcom/ralvadex/spam/numericalmethods/Matrix;)Lcom/ralvadex/spam/numericalmethods/Matrix;\n" + 
"timesScalar,(D)Lcom/ralvadex/spam/numericalmethods/Matrix;\n" + 
"timesMatrix,(Lcom/ralvadex/spam/numericalmethods/Matrix;)Lcom/ralvadex/spam/numericalmethods/Matrix;\n" + 
"toString,()Ljava/lang/String;\n" + 
"toSystemOut,()V\n" + 
"";

}
