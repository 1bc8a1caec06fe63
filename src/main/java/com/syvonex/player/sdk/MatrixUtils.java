package com.syvonex.player.sdk;

/**
 * Static helpers for dense matrices stored as double[row][column]. Only multiply leaves its
 * arguments unchanged.
 */
public class MatrixUtils {
    /**
     * LU Doolittle decomposition with partial pivoting, performed in place.
     * Matrix must be a square
     *
     * @param matrix - Source matrix should be a square
     * @param permutation  - Permutation vector filled by the decomposition
     */
    public static void luDecompose(double[][] matrix, int[] permutation) {
        // matrix[][] is the data to decompose, with NxN
        // permutation[] is a permutation vector that records the row permutation effected by the partial pivoting
        // effect[] is a work vector

        int N = permutation.length;

        // initialize the permutation to the identity
        for (int i = 0; i < N; ++i) permutation[i] = i;

        // initialize "effect" to record the effect of proportional row size
        double[] effect = new double[N];
        // effect[i] is the largest absolute entry of row i and is used to scale pivot candidates.
        // An all-zero row stores 0 here, so its candidate becomes 0/0 = NaN. NaN never compares
        // greater, so that row is never picked.
        for (int i = 0; i < N; ++i) {

            double big = 0;
            for (int j = 0; j < N; ++j) {
                double t = Math.abs(matrix[i][j]);
                if (t > big) big = t;
            }

            effect[i] = big;
        }

        // This is the main loop over columns of the decomposition
        // The pivot row is kept from the previous column when no larger pivot is found
        int pivotRow = 0;
        // The last column has no rows beneath its pivot, so only N-1 columns are eliminated.
        for (int col = 0; col < N-1; ++col) {

            // Pivoting: Find best (largest) remaining pivot
            double big = 0;
            for (int roll = col; roll < N; ++roll) {
                // Scaled pivoting: rows [4, 16] and [3, 3] score 4/16 = 0.25 and 3/3 = 1. The
                // second row wins even though 4 > 3.
                double maxPivotAbs = Math.abs(matrix[permutation[roll]][col]) / effect[permutation[roll]];
                if (maxPivotAbs > big) {
                    big = maxPivotAbs;
                    pivotRow = roll;
                }
            }

            // Swap permutation pivoting row to the top
            int temp = permutation[col];
            // Only the permutation entries swap and the rows stay in place, so every later access
            // must go through permutation[].
            permutation[col] = permutation[pivotRow];
            permutation[pivotRow] = temp;

            for (int nextLab = col + 1; nextLab < N; ++nextLab) {
                // The multiplier replaces the entry it eliminates, so a pivot of 4 above an entry
                // of 2 stores 0.5. On return, read through permutation, the strict lower part
                // holds L (unit diagonal implied) and the rest holds U.
                double factor = (matrix[permutation[nextLab]][col] /= matrix[permutation[col]][col]);
                for (int roll = col + 1; roll < N; ++roll)
                    matrix[permutation[nextLab]][roll] -= matrix[permutation[col]][roll] * factor;
            }
        }

    }

    /**
     * Inverts the given matrix
     * @param matrix source matrix, should have the NxN form
     * @return inverted matrix
     */
    public static double[][] invert(double[][] matrix) {
        // The source matrix is overwritten with its LU factors, so pass a copy to keep it. A
        // singular matrix can give a zero pivot, which yields Infinity or NaN entries rather than
        // an exception.
        int N = matrix.length;
        double[][] inverted = new double[N][N];

        //scratch matrix
        double[][] rhs = new double[N][N];

        // inxVec[i] is the row of matrix that holds logical row i after pivoting.
        int[] inxVec = new int[N];

        // inverted is to contain inverse of matrix[][]
        // rhs is an NxN system of linear equations, with a right-hand-sides
        // inxVec is the permutation vector

        // initialization
        // set rhs to identity matrix
        for (int i = 0; i < N; ++i) {
            // An identity placed by physical row reads, through inxVec, as the permutation P.
            // Solving LU·X = P then gives the inverse of the original with no unpermuting
            // afterwards.
            rhs[i][i] = 1;
        }

        // decompose matrix
        luDecompose(matrix, inxVec);

        // forward substitution solve Ly = b
        // y part overwrites rhs
        for (int col = 0; col < N - 1; ++col) {
            // L has a unit diagonal, so forward substitution needs no division.
            for (int row = col + 1; row < N; ++row) {
                double t = matrix[inxVec[row]][col];
                for (int k = 0; k < N; ++k)
                    rhs[inxVec[row]][k] -= t * rhs[inxVec[col]][k];
            }
        }

        // backward substitution solve Ux=y
        for (int col = 0; col < N; ++col) {
            // Each column of the result is solved on its own, starting from the last row of U.
            inverted[N - 1][col] = rhs[inxVec[N - 1]][col] / matrix[inxVec[N - 1]][N - 1];
            for (int k = N - 2; k >= 0; --k) {
                inverted[k][col] = rhs[inxVec[k]][col];  // -- fill in the solution in order first
                for (int j = k + 1; j < N; ++j)
                    inverted[k][col] -= matrix[inxVec[k]][j] * inverted[j][col];
                inverted[k][col] /= matrix[inxVec[k]][k];
            }

        }

        return inverted;
    }

    /**
     * Rows by columns multiplication
     *
     * @param left  - matrix
     * @param right - vector with one entry per matrix column
     * @return vector with one entry per matrix row
     */
    public static double[] multiply(double[][] left, double[] right) {
        // left needs at least one row, because left[0] is read, and only that row's length is
        // checked against right. A 2x3 matrix times a length-3 vector gives a length-2 vector.
        final int k = left.length;
        final int l = left[0].length;

        if (right.length != l)
            throw new RuntimeException("Illegal matrix dimensions.");

        double matrixC[] = new double[k];
        for (int i = 0; i < k; ++i)
            for (int j = 0; j < l; ++j) matrixC[i] += left[i][j] * right[j];

        return matrixC;
    }


}
