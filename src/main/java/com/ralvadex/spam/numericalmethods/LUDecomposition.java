/*
 * Factors a copied matrix by Gaussian elimination with partial pivoting into one array. That array
 * holds the unit lower-triangular L below the diagonal and the upper-triangular U on and above it.
 * The constructor does all the work column by column: pivotVector records which original row ended
 * at each position, and pivotSign flips on every swap. The getters read from that array,
 * getDeterminant multiplies U's diagonal by pivotSign, and solveForMatrix permutes B by the
 * pivots, then runs forward substitution with L and back substitution with U.
 */
package com.ralvadex.spam.numericalmethods;

public class LUDecomposition
{
    private double [][] decomposition = (double [][])null;
    private int m = 0, n = 0; // for typical case, square matrices
    /**
     * pivotVector[i] holds the original row index now at row i; it starts as the identity.
     */
    private int [] pivotVector = null;
    /**
     * Either +1 or −1 depending on the parity of row swaps; it is the sign factor of the
     * determinant.
     */
    private int pivotSign = 1;
    
    public LUDecomposition(Matrix Amatrix)
    {
        decomposition = Amatrix.getDuplicate().getArray(); // make sure orig matrix NOT changed
        m = Amatrix.getRowCount();
        n = Amatrix.getColumnCount();
        pivotVector = new int [m];
        for (int i = 0; i < pivotVector.length; i++)
            pivotVector[i] = i;
        
        // Left-looking elimination: column j is updated from earlier columns only when it is
        // reached, so step j's row swap happens before column j+1 is touched.
        for (int j = 0; j < n; j++)
        {
            // Apply previous transformations
            for (int i = 0; i < m; i++)
            {
                // Rows on or above the diagonal end with their U entry; rows below end with L
                // times U[j][j], awaiting the later division. In both cases only the k < min(i,j)
                // terms of L·U are subtracted.
                int minimum = Math.min(i, j);
                double contributionSum = 0;
                for (int k = 0; k < minimum; k++)
                {
                    contributionSum += decomposition[i][k] * decomposition[k][j];
                }
                decomposition[i][j] -= contributionSum;
            }
            // Find pivot and do exchange
            int pivot = j;
            // Picks the row from j down with the largest absolute value in column j, keeping the
            // earliest row on ties; a zero pivot skips the division that follows.
            for (int i = j+1; i < m; i++)
               if (Math.abs(decomposition[i][j]) > Math.abs(decomposition[pivot][j]))
                  pivot = i;
            if (pivot != j)
            {
                // Whole rows are swapped, including L multipliers already stored to the left, so L
                // stays consistent with the permutation.
                for (int k = 0; k < n; k++)
                {
                    double temp = decomposition[pivot][k];
                    decomposition[pivot][k] = decomposition[j][k];
                    decomposition[j][k] = temp;
                }
                int tempPivot = pivotVector[pivot];
                pivotVector[pivot] = pivotVector[j];
                pivotVector[j] = tempPivot;
                
                // update pivot sign
                this.pivotSign = -this.pivotSign;
            }
            // Compute multiples
            if ( (j < m) && (decomposition[j][j] != 0) )
                for (int i = j+1; i < m; i++)
                    decomposition[i][j] /= decomposition[j][j];
        }
    }
    
    /**
     * A zero on U's diagonal marks a zero pivot; the comparison is exact, so a tiny nonzero pivot
     * counts as nonsingular.
     */
    public boolean isMatrixSingular()
    {
        for (int j = 0; j < n; j++)
        {
            if (0 == decomposition[j][j])
                return true;
        }
        return false;
    }
    
    public double getDeterminant()
    {
        if (m != n)
            throw new IllegalStateException("Cannot compute determinant of non-square matrix (" + m + ", " + n + ")");
        // det(A) = pivotSign × product of U's diagonal; e.g. [[0,1],[1,0]] swaps once and U is the
        // identity, giving −1.
        double determinant = this.pivotSign;
        for (int i = 0; i < m; i++)
            determinant *= decomposition[i][i];
        return determinant;
    }
    
    public Matrix getL()
    {
        // L's unit diagonal is not stored, so it is filled in as 1 here, and entries above the
        // diagonal are 0.
        Matrix Lmatrix = new Matrix(m, n);
        double [][] L = Lmatrix.getArray();
        for (int i = 0; i < m; i++)
            for (int j = 0; j < n; j++)
            {
                if (i > j)
                    L[i][j] = decomposition[i][j];
                else if (i == j)
                    L[i][j] = 1;
                else
                    L[i][j] = 0;
            }
        
        return Lmatrix;
    }
    
    public Matrix getU()
    {
        Matrix Umatrix = new Matrix(n, n);
        double [][] U = Umatrix.getArray();
        for (int i = 0; i < n; i++)
            for (int j = 0; j < n; j++)
            {
                if (i <= j)
                    U[i][j] = decomposition[i][j];
                else
                    U[i][j] = 0;
            }

        return Umatrix;
    }
    
    public int [] getPivot()
    {
        // Returns a copy, so callers cannot alter the stored permutation.
        int [] retval = new int[m];
        for (int i = 0; i < retval.length; i++)
            retval[i] = pivotVector[i];
        return retval;
    }
    
    // Solve for a matrix X from the equation A*X=B
    public Matrix solveForMatrix(Matrix B)
    {
        if (B.getRowCount() != this.m)
            throw new IllegalArgumentException("Matrices must have same number of rows (" + this.m + ", " + B.getRowCount());
        // Rejecting a zero pivot here keeps the back substitution below from dividing by zero.
        if (true == isMatrixSingular())
            throw new IllegalStateException("Cannot solve when matrix is singular");
        
        int nx = B.getColumnCount();
        // X starts as B's rows in pivot order (columns 0 to nx−1), which applies the same row
        // swaps the factorization made.
        Matrix Xmatrix = B.getSubMatrixByRows(this.getPivot(), 0, nx - 1);
        double [][] X = Xmatrix.getArray();
        // Forward substitution with L; its unit diagonal means no division is needed.
        for (int k = 0; k < n; k++)
            for (int i = k + 1; i < n; i++)
                for (int j = 0; j < nx; j++)
                    X[i][j] -= X[k][j] * this.decomposition[i][k];
        // Back substitution with U from the bottom row up: each row is divided by its pivot, then
        // that row's contribution is removed from the rows above.
        for (int k = n - 1; k >= 0; k--)
        {
            for (int j = 0; j < nx; j++)
                X[k][j] /= this.decomposition[k][k];
            for (int i = 0; i < k; i++)
                for (int j = 0; j < nx; j++)
                    X[i][j] -= X[k][j] * this.decomposition[i][k];
        }
        return Xmatrix;
    }
}
