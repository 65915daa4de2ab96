/*
 * Matches one call sequence against patterns for the method name, the calling object and the
 * called object. It returns the stored type on a match and NOT_FILTERING at the first failed
 * condition. Package, class and method names go through StringPatternComparator, and id sets are
 * compared either for containment or for exact equality, as chosen by the ContainsOtherId flags.
 * The same flags can instead require caller and callee to share package, class or ids. A sequence
 * without a caller object matches only when every caller condition is unset or the literal
 * wildcard.
 */
package bralazo.sequencefilter;

import bralazo.library.StringPatternComparator;
import bralazo.sequencer.Sequence;
import bralazo.sequencer.SequenceObject;

import java.util.Set;
import java.util.TreeSet;

public class MethodFilter implements IMethodFilter
{

    private int type = FILTER_ALL;

    //このMethodと一致すれば


    private String methodName;

    private String callerPackage;
    private String callerClass;
    private Set callerId = new TreeSet();
    private boolean callerContainsOtherId = false;

    private String calleePackage = null;
    private String calleeClass = null;
    private Set calleeId = new TreeSet();
    private boolean calleeContainsOtherId = false;

    private boolean samePackage = false;
    private boolean sameClass = false;
    private boolean sameId = false;

    
    public MethodFilter(int type, String methodName, 
    	String callerPackage, String callerClass, Set callerId, boolean callerContainsOtherId,
    	String calleePackage, String calleeClass, Set calleeId, boolean calleeContainsOtherId,
    	boolean samePackage, boolean sameClass, boolean sameId)
    {
    	// The requested type is mapped rather than copied: NOT_FILTERING stores FILTER_ALL,
    	// FILTER_ALL stores FILTER_ONLY, and any other value keeps the default FILTER_ALL.
    	if(type == NOT_FILTERING) this.type = FILTER_ALL;
    	else if(type == FILTER_ALL) this.type = FILTER_ONLY;
    	
    	
    	this.methodName = methodName;
    	this.callerPackage = callerPackage;
    	this.callerClass = callerClass;
    	// Id sets are copied into this filter's own TreeSets, so the caller's sets can change
    	// afterwards without effect.
    	this.callerId.addAll(callerId);
    	this.callerContainsOtherId = callerContainsOtherId;
    	this.calleePackage = calleePackage;
    	this.calleeClass = calleeClass;
    	if(calleeId != null) this.calleeId.addAll(calleeId);
    	this.calleeContainsOtherId = calleeContainsOtherId;
    	this.samePackage = samePackage;
    	this.sameClass = sameClass;
    	this.sameId = sameId;

    }
    
    public int filter(Sequence seq)
    {
    	SequenceObject startObj = seq.getStart();
    	SequenceObject endObj = seq.getEnd();

        // A null methodName skips the method check; otherwise a name that does not match the
        // pattern ends the test at once.
        if(this.methodName != null)
        {
        	if(!StringPatternComparator.compareStringPattern(methodName, seq.getNode().getMethodName()))return NOT_FILTERING;
        }
        
        if(startObj != null)
        {
            //packageName
	        if(callerPackage != null)
	        {
	            if(!StringPatternComparator.compareStringPattern(callerPackage, startObj.getPackageName())) return NOT_FILTERING;
	        }
	    
	        //className
	        if(callerClass != null) 
	        {
	            if(!StringPatternComparator.compareStringPattern(callerClass, startObj.getClassName())) return NOT_FILTERING;
	        }
	    
	        // In containment mode the caller's ids need only include every filter id, and an empty
	        // filter set accepts any caller. For example, filter {1} matches caller ids {1,2}.
	        // Otherwise the ids must be equal, and an empty filter set matches nothing.
	        if(this.callerContainsOtherId)
	        {
	            //id
	            if(this.callerId != null && !this.callerId.isEmpty()) 
	            {
	                if(!startObj.getIds().containsAll(this.callerId)) return NOT_FILTERING;
	            }                
	        }
	        else  
	        {
	            //id
	            if(this.callerId == null || this.callerId.isEmpty()) return NOT_FILTERING; //idがnullの場合は比較されない
	            if(!startObj.getIds().equals(this.callerId)) return NOT_FILTERING;
	        }
	     
	        // samePackage overrides calleePackage: the callee's package must equal the caller's,
	        // and the callee pattern is not consulted.
	        if(this.samePackage)
	        {
	            if(!startObj.getPackageName().equals(endObj.getPackageName())) return NOT_FILTERING;
	        }
	        else
	        {
	            //packageName
	            if(calleePackage != null)
	            {
	                if(!StringPatternComparator.compareStringPattern(calleePackage, endObj.getPackageName())) return NOT_FILTERING;
	            }
	        }
	    
	        if(this.sameClass)
	        {
	            if(!startObj.getClassName().equals(endObj.getClassName())) return NOT_FILTERING;
	        }
	        else  
	        {
	            //className
	            if(calleeClass != null)
	            {
	                if(!StringPatternComparator.compareStringPattern(calleeClass, endObj.getClassName())) return NOT_FILTERING;
	            }        
	        }
	    
	        // sameId takes precedence over both callee id modes: when set, the callee ids must
	        // equal the caller ids exactly and calleeId is ignored.
	        if(this.sameId)
	        {
	            if(!startObj.getIds().equals(endObj.getIds())) return NOT_FILTERING;            
	        }
	        else if(this.calleeContainsOtherId)
	        {
	            //id
	            if(calleeId != null && !calleeId.isEmpty())  
	            {
	                if(!endObj.getIds().containsAll(calleeId)) return NOT_FILTERING;
	            }            
	        }
	        else  
	        {
	            //id
	            if(this.calleeId == null || this.calleeId.isEmpty()) return NOT_FILTERING; //idがnullの場合は比較されない
	            if(!endObj.getIds().equals(calleeId)) return NOT_FILTERING;
	        }
	        
        }
         
        else
        {
            //発信objectなしの場合
                        
            //発信objectの条件は指定なし（"*"）でなければならない
            if(this.callerPackage != null)
            {
                // Without a caller, a caller pattern passes only if it is the literal "*"; any
                // other pattern rejects the sequence.
                if(!this.callerPackage.equals("*")) return NOT_FILTERING;
            }
    
            if(this.callerClass != null)
            {
                if(!this.callerClass.equals("*")) return NOT_FILTERING;
            }
                    
            // Exact-id mode on the caller, a non-empty callerId, or any same-package, same-class
            // or same-id requirement needs a caller object, so each of these rejects a caller-less
            // sequence.
            if(!this.callerContainsOtherId)  return NOT_FILTERING;
        
            if(this.callerId != null && !this.callerId.isEmpty()) return NOT_FILTERING;
            
            if(this.samePackage || this.sameClass || this.sameId) return NOT_FILTERING;
                
            //着信objectのみ有効       
            
            //packageName
            if(calleePackage != null)
            {
                if(!StringPatternComparator.compareStringPattern(calleePackage, endObj.getPackageName())) return NOT_FILTERING;
            }
    
            //className
            if(calleeClass != null)
            {
                if(!StringPatternComparator.compareStringPattern(calleeClass, endObj.getClassName())) return NOT_FILTERING;
            }        
            
            if(this.calleeContainsOtherId)
            {
                //id
                if(this.calleeId != null && !this.calleeId.isEmpty()) 
                {
                    if(!endObj.getIds().containsAll(calleeId)) return NOT_FILTERING;
                }            
            }
            else  
            {
                //id
                if(this.calleeId == null || this.calleeId.isEmpty()) return NOT_FILTERING; 
                if(!endObj.getIds().equals(calleeId)) return NOT_FILTERING;
            }
        }
        
        // Reached only when every configured condition held.
        return type;
    }

}
