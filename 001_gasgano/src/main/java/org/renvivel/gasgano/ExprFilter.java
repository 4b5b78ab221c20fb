/*
 * Accepts an object component only when its source is a FITS file whose header satisfies the
 * keyword expression; components backed by any other file are rejected.
 */
package org.renvivel.gasgano;

public class ExprFilter implements OBComponentFilter{

  private KeywordExpression expr;
  
  public ExprFilter(KeywordExpression aExpr){
    expr = aExpr;
  }
  
  public boolean accept(OBComponent obComp) { 
    boolean returnValue = false;
    DFSFile file = obComp.getSourceFile();
    if (file instanceof FitsFile){
      FitsFile fitsFile = (FitsFile) file;
      
      // Records whether this call loads the header, so only a header read here is freed afterwards
      // and one already in memory stays.
      boolean clearData = true;

      /*
       * We want to read the .fits header if it's not in memory already
       * but free the memory used afterwards.
       */
      
      if(fitsFile.headerInMemory())
	clearData = false;
      else{
	fitsFile.readFitsHeader();
	fitsFile.addMetaKeywords();
      }

      // An evaluation error rejects the component instead of propagating.
      try {
	returnValue = expr.evaluate(fitsFile);
      } catch (ExpressionEvaluationException e) {
	if(Application.suitsDebug(7))
	  System.out.println(e.toString() + " with: " + obComp.toString());
	returnValue = false;
      }

      if(clearData)
	fitsFile.freeHeaderMemory();
    }
    
    return returnValue;
  }
  
  public String getDescription(){
    return expr.toString();
  }
}
