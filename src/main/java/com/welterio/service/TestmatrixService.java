/*
 * Serves the URLs under /testmatrix by forwarding each call to one TestmatrixDao method and
 * returning its Rows, or Items for the form, as XML. Besides the list, form, record, update,
 * filter, summary and delete routes found on the sibling services, it adds /{id}/grouprun and
 * /{id}/matrixmap, which are read the same way. GET routes use the injected uriInfo and header
 * fields. The POST routes take them as parameters, push the posted body into the DAO and read the
 * modified rows back. Caught exceptions are turned into a TemplateUtility failure payload that is
 * returned like a normal result.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.TestmatrixDao;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every endpoint builds a new TestmatrixDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/testmatrix")
public class TestmatrixService {

	/**
	 * Static logger shared across instances. Written only by GET routes, for exceptions other than
	 * AuthenticationException.
	 */
	static Log logger = LogFactory.getLog(TestmatrixService.class);
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * The first matching catch clause wins, so AuthenticationException, listed first, bypasses the
	 * info log and only prints a stack trace. Other exceptions are logged as the fixed text with
	 * the message appended directly, e.g. Error calling getTestmatrixRows()null when the message
	 * is null. Either way a failure Rows built from the message is returned.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getTestmatrixRows() {
    	Rows rows = null;
        try {
			rows = new TestmatrixDao(uriInfo,header).getTestmatrixRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTestmatrixRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Returns Items, so its failure branches use getFailedItemMessage instead of getFailedMessage.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getTestmatrixForm(){
		Items items = null;
		try {
			items = new TestmatrixDao(uriInfo,header).getTestmatrixForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTestmatrixRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Uses the same getTestmatrixRows call as /rows. The {id} segment is not bound here, so it
	 * reaches the DAO only inside uriInfo.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getTestmatrixRecord() {
    	Rows rows = null;
        try {
			rows = new TestmatrixDao(uriInfo,header).getTestmatrixRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTestmatrixRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * getTestmatrixRowUpdated receives only uriInfo and header. Its result or a failure Rows is
	 * the response.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getTestmatrixUpdate() {
    	Rows rows = null;
        try {
			rows = new TestmatrixDao(uriInfo,header).getTestmatrixRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTestmatrixUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * No query parameters are declared, so filter values can reach getTestmatrixByFilter only
	 * through uriInfo.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getTestmatrixRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new TestmatrixDao(uriInfo,header).getTestmatrixByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getTestmatrixRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * The summary route binds nothing. getTestmatrixSummaryRows sees the {id} only through the URI
	 * in uriInfo.
	 */
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getTestmatrixSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new TestmatrixDao(uriInfo,header).getTestmatrixSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getTestmatrixRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getTestmatrixRowDeleted() {
    	Rows rows = null;
        try {
			rows = new TestmatrixDao(uriInfo,header).getTestmatrixRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTestmatrixRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Returns what getGrouprunRows yields for this request, with the same two-level error handling
	 * as the other GET routes. The {id} in the path is not bound and travels only in uriInfo.
	 */
	@GET
	@Path("/{id}/grouprun")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getGrouprunRows() {
		Rows rows = null;
		try {
			rows = new TestmatrixDao(uriInfo,header).getGrouprunRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getGrouprunRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
		return rows;
	}
	
	/**
	 * Forwards to getMatrixmapRows with only the request context. Failures are caught and reported
	 * as a failure Rows in the same way, with the info log naming getMatrixmapRows().
	 */
	@GET
	@Path("/{id}/matrixmap")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getMatrixmapRows() {
		Rows rows = null;
		try {
			rows = new TestmatrixDao(uriInfo,header).getMatrixmapRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getMatrixmapRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
		return rows;
	}
	
	/**
	 * Keeps a fixed order on one TestmatrixDao: store the trimmed body, run
	 * postTestmatrixContainer, then read getTestmatrixRowModified, so the read follows the post.
	 * Only AuthenticationException and DaoException are caught. A missing body field leaves body
	 * null, and trim() then throws NullPointerException, which, like other unchecked exceptions,
	 * escapes to the JAX-RS runtime.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postTestmatrix(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		TestmatrixDao dao = new TestmatrixDao(info, headers);
			// trim() removes surrounding whitespace, so three spaces then <x/> becomes <x/> before
			// the DAO sees it.
			dao.setPostXml(body.trim());
			dao.postTestmatrixContainer();
			rows = dao.getTestmatrixRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	
	/**
	 * Same flow as postTestmatrix, but body is bound from a multipart/form-data part through
	 * Jersey's FormDataParam.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataTestmatrix(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		TestmatrixDao dao = new TestmatrixDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postTestmatrixContainer();
			rows = dao.getTestmatrixRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	 
}
