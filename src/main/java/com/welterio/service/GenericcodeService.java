/*
 * Serves generic-code data under /genericcode as XML for grid and form widgets. Every GET handler
 * delegates to exactly one DAO method and returns the Rows or Items it yields. The POST handlers
 * run a three-step sequence on one DAO: set the trimmed body, post it, then fetch the modified
 * rows. Handlers share no state except the static logger, because each builds its own DAO. Caught
 * exceptions become TemplateUtility failure objects returned in a normal response.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.GenericcodeDao;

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
 * Every endpoint builds a new GenericcodeDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/genericcode")
public class GenericcodeService {

	/**
	 * Shared by all instances; only the generic-exception branches of the GET handlers write to
	 * it.
	 */
	static Log logger = LogFactory.getLog(GenericcodeService.class);
	/**
	 * Request-scoped under JAX-RS's default lifecycle, like header. Together they are the DAO's
	 * sole source for path values such as {id} and for query parameters.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * Returns all rows from getGenericcodeRows. Both catch branches produce a failure Rows from
	 * the exception message, but only the generic branch logs it.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getGenericcodeRows() {
    	Rows rows = null;
        try {
			rows = new GenericcodeDao(uriInfo,header).getGenericcodeRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getGenericcodeRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Returns form Items; getFailedItemMessage is used on failure to keep the declared Items type.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getGenericcodeForm(){
		Items items = null;
		try {
			items = new GenericcodeDao(uriInfo,header).getGenericcodeForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getGenericcodeRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * For GET /genericcode/21/record, this calls the same getGenericcodeRows as /rows. The 21 is
	 * not bound here and reaches the DAO only through uriInfo.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getGenericcodeRecord() {
    	Rows rows = null;
        try {
			rows = new GenericcodeDao(uriInfo,header).getGenericcodeRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getGenericcodeRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * A GET that triggers getGenericcodeRowUpdated. The id, e.g. 5 in /genericcode/5/update,
	 * reaches the DAO only through uriInfo.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getGenericcodeUpdate() {
    	Rows rows = null;
        try {
			rows = new GenericcodeDao(uriInfo,header).getGenericcodeRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getGenericcodeUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * No declared parameters, so filter criteria reach getGenericcodeByFilter only through the
	 * injected uriInfo.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getGenericcodeRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new GenericcodeDao(uriInfo,header).getGenericcodeByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getGenericcodeRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Summary rows for the {id} in the path, with the same failure handling as the other GET
	 * handlers.
	 */
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getGenericcodeSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new GenericcodeDao(uriInfo,header).getGenericcodeSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getGenericcodeRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Deletion over GET: GET /genericcode/8/delete calls getGenericcodeRowDeleted, and errors come
	 * back as a failure Rows in a normal response.
	 */
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getGenericcodeRowDeleted() {
    	Rows rows = null;
        try {
			rows = new GenericcodeDao(uriInfo,header).getGenericcodeRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getGenericcodeRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Binds the form-encoded body field. The set, post and read-back calls must hit the same DAO
	 * in this order, since only that instance has been given the XML.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postGenericcode(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		GenericcodeDao dao = new GenericcodeDao(info, headers);
			// trim() reduces "  <data/>" to "<data/>". A missing body field makes body null, so
			// trim() throws a NullPointerException that neither catch clause handles, and the
			// JAX-RS runtime receives it.
			dao.setPostXml(body.trim());
			dao.postGenericcodeContainer();
			rows = dao.getGenericcodeRowModified();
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
	 * Multipart variant: the part named body is bound by Jersey's FormDataParam, then follows the
	 * same three DAO calls.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataGenericcode(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		GenericcodeDao dao = new GenericcodeDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postGenericcodeContainer();
			rows = dao.getGenericcodeRowModified();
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
