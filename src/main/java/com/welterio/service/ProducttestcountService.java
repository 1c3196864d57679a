/*
 * Offers /producttestcount as a set of JAX-RS endpoints backed by ProducttestcountDao, replying
 * with XML Rows or, for the form, Items. The GET methods cover the list, form, record, update,
 * filter, summary and delete views. The two POST methods store, post and read back a submitted
 * "body" field in the same way, differing only in its encoding. The resource methods read no path
 * or query values themselves; the DAO gets the whole request context as UriInfo and HttpHeaders.
 * Caught exceptions are answered with a TemplateUtility failure result holding the exception
 * message instead of an HTTP error.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.ProducttestcountDao;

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
 * Every endpoint builds a new ProducttestcountDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/producttestcount")
public class ProducttestcountService {

	/**
	 * Class-wide logger. The only writes come from the general catch blocks of the GET endpoints,
	 * and they log at info level.
	 */
	static Log logger = LogFactory.getLog(ProducttestcountService.class);
	/**
	 * Set by the JAX-RS runtime for each request. It is used by the GET endpoints, whereas the
	 * POST endpoints take UriInfo as a method parameter.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * Fetches all rows. Each outcome, success or failure, returns a Rows object to be serialised
	 * as XML.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getProducttestcountRows() {
    	Rows rows = null;
        try {
			rows = new ProducttestcountDao(uriInfo,header).getProducttestcountRows();
		} catch (AuthenticationException ae) {
			// A failed authentication becomes a failure Rows with the exception's message, with a
			// stack trace but no log entry.
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// The label and message are concatenated without a space, so "bad id" is logged as
			// "Error calling getProducttestcountRows()bad id".
			logger.info("Error calling getProducttestcountRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Because this endpoint's type is Items, both failure branches build the reply with
	 * getFailedItemMessage.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getProducttestcountForm(){
		Items items = null;
		try {
			items = new ProducttestcountDao(uriInfo,header).getProducttestcountForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getProducttestcountRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Shares its DAO call with /rows. {id} appears only in the path template, so the DAO must pick
	 * it out of uriInfo to limit the result to one record.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getProducttestcountRecord() {
    	Rows rows = null;
        try {
			rows = new ProducttestcountDao(uriInfo,header).getProducttestcountRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getProducttestcountRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Runs an update on a GET request. Nothing but uriInfo and header is passed on to the DAO.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getProducttestcountUpdate() {
    	Rows rows = null;
        try {
			rows = new ProducttestcountDao(uriInfo,header).getProducttestcountRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getProducttestcountUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * The method has an empty parameter list, so any filter must be taken by the DAO from the URI
	 * or headers it was given.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getProducttestcountRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new ProducttestcountDao(uriInfo,header).getProducttestcountByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getProducttestcountRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Requests summary rows from the DAO. {id} is not bound here, so it is visible only through
	 * uriInfo.
	 */
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getProducttestcountSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new ProducttestcountDao(uriInfo,header).getProducttestcountSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getProducttestcountRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Deletion is served on GET. It returns the DAO's Rows, or a failure Rows if anything is
	 * thrown.
	 */
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getProducttestcountRowDeleted() {
    	Rows rows = null;
        try {
			rows = new ProducttestcountDao(uriInfo,header).getProducttestcountRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getProducttestcountRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Accepts a url-encoded form with a "body" field. Only AuthenticationException and
	 * DaoException are caught, and the injected info and headers parameters are passed to the DAO.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postProducttestcount(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		ProducttestcountDao dao = new ProducttestcountDao(info, headers);
			// trim() removes surrounding whitespace before the XML is stored. Since it is called
			// directly on the field, "body" has to be present in the form.
			dao.setPostXml(body.trim());
			// These steps depend on one another on the same DAO: setPostXml first, then the post,
			// then getProducttestcountRowModified reads back from that instance.
			dao.postProducttestcountContainer();
			rows = dao.getProducttestcountRowModified();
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
	 * Multipart counterpart of /post: the "body" part is read through Jersey's FormDataParam, and
	 * the rest is the same.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataProducttestcount(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		ProducttestcountDao dao = new ProducttestcountDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postProducttestcountContainer();
			rows = dao.getProducttestcountRowModified();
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
