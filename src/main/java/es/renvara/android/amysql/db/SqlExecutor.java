/*
 * Splits an SQL script read from a Reader into single statements and hands each to a
 * StatementExecutor. executeScript reads the script line by line, strips "--" comments with
 * cutComments, switches the delimiter on DELIMITER lines with checkDelimiter, and cuts the
 * gathered text at the first delimiter that indexOfDelimiter finds outside quotes. Every statement
 * is collected as a ResultInfo before any of them runs. They then run in order, and the last one
 * that carries an exception is kept for getLastException. The delimiter and the canceled flag are
 * instance state that lasts across calls.
 */
package es.renvara.android.amysql.db;

import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.amysql.db.model.ResultInfo;
import es.renvara.android.tilib.logging.LoggingInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/**
 * tries to execute som sql delimited statements
 */
public class SqlExecutor{
	/**
	 * Checked before each line is read. Setting it stops parsing, but the statements already
	 * collected still run.
	 */
	private boolean canceled = false;
	/**
	 * executeScript never resets it, so a delimiter changed in one script stays in force for the
	 * next call.
	 */
	private String delimiter = ";";
	private DatabaseException lastException;
	private ArrayList<ResultInfo> resultList;
	private LoggingInterface loggingService;
	
	
	public SqlExecutor(LoggingInterface loggingService) {
		this.loggingService = loggingService;
	}


	/**
	 * delimiter="MyDelimiter" trigger
	 * 
	 * @param line String
	 * @return true if a delimiter trigger found
	 */
	protected boolean checkDelimiter(String line){
		// "DELIMITER" plus one separator character is ten characters, so "DELIMITER $$" sets the
		// delimiter to "$$".
		if (line.startsWith("DELIMITER")){
			this.delimiter=line.substring(10);
			return true;
		}
		return false;
	}


	/**
	 * @param line string
	 * @return line without comments (--comment)
	 */
	protected String cutComments(String line){
		int indexOfDash;
        indexOfDash = line.indexOf("--"); 
        if (indexOfDash != -1) {
        	// A line that starts with "--" returns null, and executeScript skips it. Otherwise
        	// only the text before the dashes is kept, so "SELECT 1 -- x" becomes "SELECT 1 ".
        	if (indexOfDash == 0) {
        		line = null; 
        	} else {
            	line = line.substring(0, indexOfDash);
        	}
        }
		return line;
	}


	/**
	 * @param executor Sql Statement Executor
	 * @param reader sql scrip (text)
	 */
	@SuppressWarnings("deprecation")
	public void executeScript(StatementExecutor executor, Reader reader){
		String line;
		String statement="";
		int indexOfDelimiter;
		// Each call starts a fresh result list, which replaces the list from the previous script.
		resultList = new ArrayList<ResultInfo>();
		BufferedReader br = new BufferedReader(reader);
		
		try{
			while (((line=br.readLine()) != null) && !canceled){
			    loggingService.debug("SqlExecuter::executeScript() line:"+line);
				line = cutComments(line);
				if (line != null){
					// Text gathered before a DELIMITER line is stored as its own ResultInfo, so it
					// is not joined to statements that use the new delimiter.
					if (checkDelimiter(line)){
						ResultInfo result = new ResultInfo();
						result.setSqlStatement(statement);
						resultList.add(result);
						statement="";
					} else {
					    // Lines are joined with a newline so that statements spanning several
					    // lines keep their line breaks.
					    if (statement.length()>0){
					        statement += "\n" + line;
					    } else {
					        statement +=line;
					    }
						indexOfDelimiter = indexOfDelimiter(statement);
						// One line can hold several statements, so the text is cut again and again
						// until no delimiter is left outside quotes. For "SELECT 1; SELECT 2;" the
						// first pass stores "SELECT 1" and keeps " SELECT 2;". That text's
						// delimiter is its last character, so the whole text, delimiter included,
						// is stored and the buffer is emptied.
						while ((indexOfDelimiter != -1) && (statement.trim().length()>0)){
	                        loggingService.debug("SqlExecuter::executeScript() statement=["+statement+"] len="+statement.length()+" delim at"+indexOfDelimiter);
						    if (indexOfDelimiter != -1){
						        if (statement.length()-1!=indexOfDelimiter){
    								String execute = statement.substring(0, indexOfDelimiter);
    								ResultInfo result = new ResultInfo();
    								result.setSqlStatement(execute);
    								resultList.add(result);
    								statement = statement.substring(indexOfDelimiter+delimiter.length());
						        } else {
						            // delimiter at the end
						            ResultInfo result = new ResultInfo();
	                                result.setSqlStatement(statement);
	                                resultList.add(result);
	                                statement="";						            
						        }
						    }
                            indexOfDelimiter = indexOfDelimiter(statement);
						} 	
					}
				}
			}
			// Text left without a closing delimiter still runs, as long as it is longer than one
			// character.
			if (statement.length()>1){
				// create a ResultInfo if no delimiter at the end of script
				ResultInfo rInfo = new ResultInfo();
				rInfo.setSqlStatement(statement);
				resultList.add(rInfo);
                loggingService.debug("SqlExecuter::executeScript() added result: "+rInfo.getRowsUpdated());
			}
		} catch (IOException io){
		    loggingService.error("SqlExecuter::executeScript()", io);
		}
		// Parsing is finished before this loop starts, so a failing statement does not stop the
		// later ones from running.
		for (ResultInfo result : resultList){
			executor.executeStatement(result);
			// Only failures update lastException, and nothing here clears it, so it can still hold
			// an exception from an earlier script.
			if (result.getException()!= null){
				lastException = result.getException();
			}
		}
	}


	/**
	 * @return last sql exception (or null of no exception thrown)
	 */
	public DatabaseException getLastException(){
		return lastException;
	}


	/**
	 * @return the results
	 */
	public ArrayList<ResultInfo> getResultList(){
		return resultList;
	}


    /**
     * @param sql sql string
     * @return int index of delimiter, or -1
     */
    protected int indexOfDelimiter(String sql){
        // A quote opens only when the text is not already quoted, closes only on the same quote
        // character, and is ignored after a backslash. In "SELECT ';' ;" the quoted semicolon at
        // index 8 is skipped, and 11 is returned.
        boolean inQuote = false;
        char quote = ' ';
        char preChar = ' ';
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (((c == '\'') || (c == '"')) && (preChar != '\\')) {
                if (!inQuote) {
                    inQuote = true;
                    quote = c;
                } else if (c == quote) {
                    inQuote = false;
                }
            }
            preChar=c;
            if (!inQuote && (i+delimiter.length() <= sql.length())) {
                String sub = sql.substring(i, i+delimiter.length());
                if (sub.equals(delimiter)) {
                    return i;
                }
            }
        }
        return -1;
    }


    public boolean isCanceled() {
		return canceled;
	}


	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}


    public void setLastException(DatabaseException lastException) {
        this.lastException = lastException;
    }


    public void setResultList(ArrayList<ResultInfo> resultList) {
        this.resultList = resultList;
    }

    
	/**
	 * create statement and add it to ResultInfo
	 *
	 */
	public interface StatementExecutor{
		public void executeStatement(ResultInfo result);
	}

}
