package imageGenerator;

/**
 * <p> Class that report an error if contents of the {@link ErrorCategory} instance does not correspond to instance of {@link ErrorReporter}.
 * <p> During the parsing process, all system errors are handled by an instance of {@link ErrorReporter}. On the other side,
 * under test environnement, the contents of this reporter should be checked to validate the current evaluation.
 * 
 */
public class ErrorExpectationChecker {
	
	private ErrorCategory expectedCat = new ErrorCategory();
	private String expectedCategory;

	/**
	 * Category that every error must have ("ERROR"): the category attribute.
	 */
	public void setCategory(String category) {
		this.expectedCategory = category;
	}

	/**
	 * One expected error: a nested error element.
	 */
	public void addConfiguredError(ErrorExpectationChecker error) {
		this.expectedCat.add(error);
	}

	/**
	 * Methods that cause step verification of data between {@link ErrorReporter} and {@link ErrorCategory}.
	 */
	public void verifyExpectedErrors(ErrorReporter actualReporter) {
		
		ErrorExpectationChecker[] expectedErrors = new ErrorExpectationChecker[expectedCat.count + 1];
		expectedCat.register(expectedErrors);
		
		int nbError = -1;
		// Records 0 through count are checked, so count is the index of the last record rather
		// than the number of records.
		int len = actualReporter.count + 1;
		ErrorRecord[] records = actualReporter.records;			
		char[][] srcs = actualReporter.sources;
		String[] filenames = actualReporter.names;
			
		int i = -1;
				
		while (++i < len) {
			ErrorRecord record = records[i];
			
			// Each record is printed before it is compared, so the failing record appears in the
			// output.
			actualReporter.report(System.out, record, i, srcs[i], filenames[i]);
			nbError++; // only for test 
			
			// compare records
			
			if (!expectedCategory.equals(record.getCategory()))
				throw new RuntimeException("Invalid Error Category (" + record.getCategory() + ", expected " + expectedCategory + ")");
			
			// Every record must have kind 0.
			if (record.kind != 0)
				throw new RuntimeException("Invalid Error Kind (" + record.kind + ", expected " + 0 + ")");
		}
		
		// The number of expected slots must equal the number of records checked.
		if (nbError + 1 != expectedErrors.length)
			throw new RuntimeException("Too many declared expected errors");
	}			
}
