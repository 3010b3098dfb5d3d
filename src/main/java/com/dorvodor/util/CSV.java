package com.dorvodor.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This class is the Java Program for parsing the CSV.
 */
public class CSV {

    /**
     * Static value to specify that a header value will follow.
     */
    public static final int HEADER = 1;

    // finalTokens will hold all the final ArrayList for all
    // records (includes header and data)
    private ArrayList finalTokens = null;

    /**
     * Set the CSV data
     */
    public void setCSVData(ArrayList[] values) {
        finalTokens = new ArrayList();
        // The rows are stored in the given order, so index 0 is the header when one was parsed.
        for (int i = 0; i < values.length;) {
            finalTokens.add(values[i]);
            i++;
        }
    }

    /**
     * Adds the row to final record will be null if nothing is added
     * 
     * @param al
     *            the row data to add.
     */
    public void addRow(ArrayList al) {
        if (finalTokens == null) {
            finalTokens = new ArrayList();
        }
        finalTokens.add(al);
    }

    /**
     * removeRow
     * 
     * @param rowNumber
     *            the row number to remove (including header row index)
     * @throws IndexOutOfBoundsException
     *             if row number does not exist.
     */
    public void removeRow(int rowNumber) {
        if (finalTokens != null) {
            try {
                // Row numbers are 1-based, so rowNumber 1 removes the header; a null table does
                // nothing.
                finalTokens.remove(rowNumber - 1);
            } catch (IndexOutOfBoundsException ioobe) {
                throw new IndexOutOfBoundsException("Attempt to access non-existing value");
            }
        }
    }

    /**
     * To get the total rows for the csv record
     * 
     * @return int number of rows in the CSV.
     */
    public int getTotalRows() {
        if (finalTokens != null) {
            return finalTokens.size();
        } else {
            // A CSV that was never filled has no rows.
            return 0;
        }
    }

    /**
     * To get the value of the first row (headers) of the csv
     * 
     * @return ArrayList with strings for each value
     */
    public ArrayList getHeader() {
        try {
            // Throws NullPointerException, not IndexOutOfBounds, if no data was ever set.
            return (ArrayList) finalTokens.get(0);
        } catch (IndexOutOfBoundsException ioobe) {
            throw new IndexOutOfBoundsException("Attempt to access non-existing value");
        }
    }

    /**
     * To get the row by rownumber. Note: Counting starts from 1. Including the header
     * 
     * @param rowNumber
     *            row number to get (include 1 for header row)
     * @return ArrayList row data.
     */
    public ArrayList getRow(int rowNumber) {
        try {
            // Example: getRow(2) returns list index 1, the first row after the header.
            return (ArrayList) finalTokens.get(rowNumber - 1);
        } catch (IndexOutOfBoundsException ioobe) {
            throw new IndexOutOfBoundsException("Attempt to access non-existing value");
        }
    }

    /**
     * getCSVData
     * 
     * @return ArrayList[] containing all the csv data.
     */
    public ArrayList[] getCSVData() {
        // Throws NullPointerException when no data has been set.
        return (ArrayList[]) finalTokens.toArray(new ArrayList[finalTokens.size()]);
    }

    /**
     * To get the Column by column number. Start counting from 1 ie, First column is 1. This method returns the value
     * of this column for all rows, including the header row.
     *
     * @param columnNumber
     *            the column number to get information for.
     * @return ArrayList with all rows for this column number
     * 
     */
    public ArrayList getColumn(int columnNumber) {
        ArrayList al = new ArrayList();
        Object obj = null;
        for (int i = 0; i < finalTokens.size(); i++) {
            try {
                // Every row must have at least columnNumber values, or the whole call fails.
                obj = ((ArrayList) finalTokens.get(i)).get(columnNumber - 1);
            } catch (IndexOutOfBoundsException ioobe) {
                throw new IndexOutOfBoundsException("Attempt to access non-existing value");
            }
            al.add(obj);
        }
        return al;
    }

    /**
     * Overridden toString() method of the Object that prints the contents in the CSV format.
     */
    public String toString() {

        StringBuffer finalData = new StringBuffer();

        if (finalTokens == null) {
            // Returns null rather than an empty string when nothing was loaded.
            return null;
        }

        for (int i = 0; i < finalTokens.size(); i++) {
            /** get the row data */
            ArrayList al = (ArrayList) finalTokens.get(i);
            if (al.size() == 0) {
                /** a blank input line gives an empty row, which prints nothing */
                continue;
            }
            // All values must be Strings; a null value fails on indexOf.
            String data = null;
            /** for each value in row, get data and quote it if it contains a comma or newline */
            for (int j = 0; j < al.size() - 1; j++) {
                data = (String) al.get(j);
                if ((data.indexOf("\n") != -1) || (data.indexOf(",") != -1)) {
                    // Embedded quotes are not escaped, so a value with both a quote and a comma
                    // does not round-trip.
                    data = "\"" + data + "\"";
                }
                finalData.append(data);
                finalData.append(",");
            }

            data = (String) al.get(al.size() - 1);
            if ((data.indexOf("\n") != -1) || (data.indexOf(",") != -1)) {
                data = "\"" + data + "\"";
            }
            finalData.append(data);
            finalData.append("\n");
        }
        return finalData.toString();
    }

    /**
     * This static method parses the contents and returns an object of this class. The return object has methods to get
     * row and column data.
     *
     * @param reader
     *            to read the CSV from
     * @return internal representation of the CSV data.
     */
    public static CSV parse(Reader reader) throws IOException {
        BufferedReader br = new BufferedReader(reader);

        ArrayList finalArrayElements = new ArrayList();
        ArrayList lineValues = new ArrayList();

        String line = null;
        StringTokenizer st = null;
        String currentToken = null;
        String finalToken = null;
        // lineOver false means a quoted field is still open and continues on the next line.
        boolean lineOver = true;

        while ((line = br.readLine()) != null) {

            /**
             * Pass the line with the delimiter (comma)
             */
            st = new StringTokenizer(line, ",", true); // , is the delimieter

            finalToken = null;
            lineOver = true;
            currentToken = null;

            /** We process all the tokens of the current line */
            while (st.hasMoreTokens()) {

                /** Get each token of the current line */
                currentToken = st.nextToken();

                /**
                 * Check to see if current token is not the continuation of the previous token and if the current token
                 * is not enclosed with quotes
                 */
                if (lineOver && !currentToken.startsWith("\"")) {
                    // finalToken is non-null right after a value, so a comma following a value
                    // adds nothing, while a comma after another comma or at the start adds an
                    // empty string.
                    if (currentToken.equals(",")) {
                        /** two delimiters in a row mean an empty value */
                        if (finalToken == null) {
                            finalToken = "";
                            lineValues.add(finalToken);
                        }
                        finalToken = null;
                    } else {
                        finalToken = currentToken;
                        lineValues.add(finalToken);
                    }
                } else {

                    /**
                     * check to see if it is the end quote; a lone opening quote is not
                     */
                    if (currentToken.endsWith("\"") && (!lineOver || currentToken.length() > 1)) {
                        lineOver = true;
                    } else {
                        /**
                         * If there is is no end quote get the next token -- this token contains comma till it finds the
                         * end quote; a continuation line of a quoted value is gathered the same way
                         */
                        lineOver = false;
                        // Gathers the following tokens, commas included, until one ends with a
                        // quote.
                        String tempBuffer = new String("");
                        while (st.hasMoreTokens()) {
                            String quoteString = st.nextToken();
                            tempBuffer += quoteString;

                            if (quoteString.endsWith("\"")) {
                                lineOver = true;
                                break;
                            }
                        }
                        currentToken += tempBuffer;
                    }
                    if (lineOver) {
                        if (finalToken != null) {
                            finalToken += currentToken;
                        } else {
                            finalToken = currentToken;
                        }
                        /**
                         * get rid of beginning and ending double quotes
                         */
                        finalToken = finalToken.substring(finalToken.indexOf('\"', 0) + 1,
                                finalToken.lastIndexOf('\"'));
                        lineValues.add(finalToken);
                    } else {
                        /**
                         * In the case when there is newline within a field
                         */
                        line = br.readLine();
                        /** a blank line within the field adds its line break */
                        while (line != null && line.length() == 0) {
                            currentToken += "\n";
                            line = br.readLine();
                        }

                        /** In case no more lines are there then exit */
                        if (line != null) {
                            st = new StringTokenizer(line, ",", true);
                        }

                        // The partial field keeps a newline where the line break was.
                        finalToken = (finalToken == null) ? "" : finalToken;
                        finalToken += currentToken + "\n";
                    }
                }

            } // end of particular row token parsing
            if (lineOver) {

                /**
                 * Check for last element value#, as that will be missed while tokenizing
                 */
                if (line.endsWith(",")) {
                    lineValues.add("");
                }

                /**
                 * Add the line elements to final arraylist
                 */
                finalArrayElements.add(lineValues);
                // A fresh list is started for each record, because the old one now belongs to the
                // result.
                lineValues = new ArrayList();
            }

        }

        /** close the files */
        if (br != null) {
            br.close();
        }

        CSV csv = new CSV();

        ArrayList[] aa = new ArrayList[finalArrayElements.size()];
        // Records keep their input order; the header, if any, is the first.
        finalArrayElements.toArray(aa);

        csv.setCSVData(aa);

        return csv;
    }

}
