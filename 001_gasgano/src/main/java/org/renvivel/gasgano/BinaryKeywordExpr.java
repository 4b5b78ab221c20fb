package org.renvivel.gasgano;

/**
 * Base class for binary boolean expressions.
 */

public abstract class BinaryKeywordExpr extends DefaultBoolKeywordExpr {
	private Object lhs;
	private Object rhs;
	/**
	 * Sticky flags, set as side effects of the compatibility checks. After a literal String
	 * operand is seen, float evaluation is never tried again for this expression.
	 */
	private boolean neverEvalAsFloatExpr = false;
	/**
	 * After a literal Float operand is seen, string evaluation is never tried again.
	 */
	private boolean neverEvalAsStringExpr = false;
	
	/**
	 * Contruct a binary expression.
	 */
	public BinaryKeywordExpr(Object lhs, Object rhs) {
		this.lhs = lhs;
		this.rhs = rhs;
		this.setAllowsChildren(false);
	}

	/** 
	 * Check if the given expression term is of a type capable of
	 * representing a String expression
	 */
	public boolean isStringCompatible(Object term) {
		boolean stringCompatible = false;
		if (term instanceof String) {
			stringCompatible = true;
			neverEvalAsFloatExpr = true;
		} else if (term instanceof Keyword) {
			stringCompatible = true;
		}
		return stringCompatible;
	}
	
	/**
	 * Check if the given expression term is of a type capable of
	 * representing a Float expression
	 */
	public boolean isFloatCompatible(Object term) {
		boolean result = false;
		if (term instanceof Float) {
			result = true;
			neverEvalAsStringExpr = true;
		} else if (term instanceof Keyword) {
			Keyword k = (Keyword) term;
			try {
				// Parsed only as a test; the value is fetched again in getFloat.
				k.getNumericValue();
				result = true;
			} catch (NumberFormatException e) {
				result = false;
			}
		}
		return result;
	}


	/**
	 * Helper method
	 */
	public Float getFloat(Object arg) throws ExpressionEvaluationException {
		Float result = null;

		if (arg instanceof Float) {
			result = (Float) arg;
		} else if (arg instanceof Keyword) {
			Keyword k = (Keyword) arg;
			try {
				result = k.getNumericValue();
			} catch (NumberFormatException e) {
				throw new ExpressionEvaluationException(e.getMessage());
			}
		} else {
			throw new ExpressionEvaluationException(
				"argument is not a Float: " + arg.toString());
		}
		return result;
	}

	/**
	 * Helper method, uppercase strings only.
	 */
	public static String getString(Object arg)
		throws ExpressionEvaluationException {
		String result = null;

		if (arg instanceof String) {
			// Literal strings are uppercased here; Keyword values were already uppercased by
			// resolveKeyword.
			result = ((String) arg).toUpperCase();
		} else if (arg instanceof Keyword) {
			Keyword k = (Keyword) arg;
			result = k.getValue();
		} else {
			throw new ExpressionEvaluationException(
				"argument is not a String: " + arg.toString());
		}
		return result;
	}

	/**
	 * Helper method, uppercase strings only.
	 */
	public void resolveKeyword(Object arg, KeywordSet query) {
		if ((arg instanceof Keyword) && query != null) {
			Keyword k = (Keyword) arg;
			Keyword k2 = query.getKeyword(k.getName());
			if (k2 == null) {
				// A keyword absent from the query resolves to the "" literal, which evaluate tests
				// by reference.
				k.setValue("");
			} else {
				k.setValue(k2.getValue().toUpperCase());
			}
		}
	}

	/**
	 * Evaluate the operation on floating point operands.
	 * @param lhs the left hand side in the operation.
	 * @param rhs the right hand side in the operation.
	 * @return the result of the operation
	 */
	public abstract boolean eval(float lhs, float rhs);

	/**
	 * Evaluate the operation on string operands. Strings are
	 * converted to uppercase to provide case-insensitive behaviour.
	 * @param lhs the left hand side in the operation.
	 * @param rhs the right hand side in the operation.
	 * @return the result of the operation
	 */
	public abstract boolean eval(String lhs, String rhs);

	public boolean evaluate(KeywordSet query)
		throws ExpressionEvaluationException {
		boolean result;

		// Keyword operands are overwritten on every evaluation, so they always reflect the current
		// query.
		resolveKeyword(lhs, query);
		resolveKeyword(rhs, query);

		// The Expr.getString() should convert all strings to upper case!!
		if (!neverEvalAsFloatExpr &&
				isFloatCompatible(lhs) && isFloatCompatible(rhs)) {
			result = eval(getFloat(lhs).floatValue(), getFloat(rhs).floatValue());
		} else if (!neverEvalAsStringExpr &&
				isStringCompatible(lhs) && isStringCompatible(rhs)) {
			result = eval(getString(lhs), getString(rhs));
		} else {
			StringBuffer s = new StringBuffer("Expression arguments are not compatible");
			// Reference comparison, true for the "" literal set in resolveKeyword. A missing left
			// keyword makes the expression false instead of raising an error.
			if(lhs instanceof Keyword && ((Keyword)lhs).getValue()=="")
			{
				String notIncluded=new String("Keyword ")+((Keyword)lhs).getName();
				notIncluded+=" not included";
			} else
			{
				if (lhs instanceof Keyword) {
					Keyword k = (Keyword) lhs;
					s.append(k.getName() + " (" + k.getValue() + ")");
				} else {
					s.append(lhs);
				}
				if (rhs instanceof Keyword) {
					Keyword k = (Keyword) rhs;
					s.append (" " + k.getName() + " (" + k.getValue() + ")");
				} else {
					s.append(rhs);
				}
				throw new ExpressionEvaluationException(s.toString());
			}
			return false;
		}
		return result;
	}

	/**
	 * Get the operation as a string.
	 * @return the operation as a string.
	 */
	public abstract String getOpString();

	/**
	 * Get this expression as a string.
	 * @return this expression as a string.
	 */
	public String toString() {
		return new String(
			KeywordExpression.valueToString(lhs)
				+ " "
				+ getOpString()
				+ " "
				+ KeywordExpression.valueToString(rhs));
	}
	
	/**
	 * Return the left operand. This can be either a String, a Float or a Keyword
	 */
	public Object getLeftValue() { return lhs; }
	
	/**
	 * Return the right operand. This can be either a String, a Float or a Keyword
	 */
	public Object getRightValue() { return rhs; }
	
}
